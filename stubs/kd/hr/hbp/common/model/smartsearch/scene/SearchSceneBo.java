/*
 * Stand-in for the smart search's scene. entityNumber is the search object's root entity; a field
 * alias whose first segment is another entity reads that entity's rows of the root row (by their
 * employee reference).
 */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;

public class SearchSceneBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sceneId;

    private String sceneName;

    private Long searchObjId;

    private String entityNumber;

    private Long sceneVersion;

    private String defSearchPrompt;

    private SearchCategoryEnum defCategory;

    private SearchKeyLogicEnum defSearchKeyLogic;

    private boolean filterGrpEnable;

    private List<SearchFieldBo> searchFieldList = new ArrayList<>();

    private List<SearchRangeBo> searchRangeList = new ArrayList<>();

    private List<SearchFilterBo> searchFilterList = new ArrayList<>();

    public Long getSceneId() { return sceneId; }
    public void setSceneId(Long sceneId) { this.sceneId = sceneId; }
    public String getSceneName() { return sceneName; }
    public void setSceneName(String sceneName) { this.sceneName = sceneName; }
    public Long getSearchObjId() { return searchObjId; }
    public void setSearchObjId(Long searchObjId) { this.searchObjId = searchObjId; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public Long getSceneVersion() { return sceneVersion; }
    public void setSceneVersion(Long sceneVersion) { this.sceneVersion = sceneVersion; }
    public String getDefSearchPrompt() { return defSearchPrompt; }
    public void setDefSearchPrompt(String defSearchPrompt) { this.defSearchPrompt = defSearchPrompt; }
    public SearchCategoryEnum getDefCategory() { return defCategory; }
    public void setDefCategory(SearchCategoryEnum defCategory) { this.defCategory = defCategory; }
    public SearchKeyLogicEnum getDefSearchKeyLogic() { return defSearchKeyLogic; }
    public void setDefSearchKeyLogic(SearchKeyLogicEnum logic) { this.defSearchKeyLogic = logic; }
    public boolean isFilterGrpEnable() { return filterGrpEnable; }
    public void setFilterGrpEnable(boolean filterGrpEnable) { this.filterGrpEnable = filterGrpEnable; }
    public List<SearchFieldBo> getSearchFieldList() { return searchFieldList; }
    public void setSearchFieldList(List<SearchFieldBo> list) { this.searchFieldList = list; }
    public List<SearchRangeBo> getSearchRangeList() { return searchRangeList; }
    public void setSearchRangeList(List<SearchRangeBo> list) { this.searchRangeList = list; }
    public List<SearchFilterBo> getSearchFilterList() { return searchFilterList; }
    public void setSearchFilterList(List<SearchFilterBo> list) { this.searchFilterList = list; }
}
