/*
 * Holds one talent search scene as the front end needs it: its ids, name and version, the
 * searchable fields, a default prompt, category and key logic, quick-search texts, search ranges,
 * filter conditions and grouped filter conditions. It is a plain bean. Each method only reads or
 * writes one field, so nothing here checks, copies or defaults a value, and the accessors can be
 * called in any order.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.List;

import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;

/**
 * 人才搜索场景（前端）
 */
public class SearchSceneVo {

    private String displayname;

    private String sceneId;

    private String sceneName;

    private String searchObjId;

    /**
     * The field definitions come from the shared smart-search model. The setter keeps the very
     * list it is given, so later changes the caller makes to that list show through the getter.
     */
    private List<SearchFieldBo> searchFieldList;

    private String defSearchPrompt;

    private String sceneVersion;

    private String defCategory;

    private String defSearchKeyLogic;

    /**
     * This is a raw List, so its element type is not checked at compile time and readers must cast
     * each element themselves.
     */
    private List quickSearchTextList;

    private List<SearchRangeVo> searchRange;

    private List<FilterConditionVo> filterCondition;

    /**
     * Being a primitive, this flag reads false until it is set, while every other field here stays
     * null until set.
     */
    private boolean filterGrpEnable;

    private List<GroupFilterConditionVo> groupFilterCondition;

    public String getDisplayname() { return displayname; }
    public void setDisplayname(String displayname) { this.displayname = displayname; }
    public String getSceneId() { return sceneId; }
    public void setSceneId(String sceneId) { this.sceneId = sceneId; }
    public String getSceneName() { return sceneName; }
    public void setSceneName(String sceneName) { this.sceneName = sceneName; }
    public String getSearchObjId() { return searchObjId; }
    public void setSearchObjId(String searchObjId) { this.searchObjId = searchObjId; }
    public List<SearchFieldBo> getSearchFieldList() { return searchFieldList; }
    public void setSearchFieldList(List<SearchFieldBo> searchFieldList) { this.searchFieldList = searchFieldList; }
    public String getDefSearchPrompt() { return defSearchPrompt; }
    public void setDefSearchPrompt(String defSearchPrompt) { this.defSearchPrompt = defSearchPrompt; }
    public String getSceneVersion() { return sceneVersion; }
    public void setSceneVersion(String sceneVersion) { this.sceneVersion = sceneVersion; }
    public String getDefCategory() { return defCategory; }
    public void setDefCategory(String defCategory) { this.defCategory = defCategory; }
    public String getDefSearchKeyLogic() { return defSearchKeyLogic; }
    public void setDefSearchKeyLogic(String defSearchKeyLogic) { this.defSearchKeyLogic = defSearchKeyLogic; }
    public List getQuickSearchTextList() { return quickSearchTextList; }
    public void setQuickSearchTextList(List quickSearchTextList) { this.quickSearchTextList = quickSearchTextList; }
    public List<SearchRangeVo> getSearchRange() { return searchRange; }
    public void setSearchRange(List<SearchRangeVo> searchRange) { this.searchRange = searchRange; }
    public List<FilterConditionVo> getFilterCondition() { return filterCondition; }
    public void setFilterCondition(List<FilterConditionVo> filterCondition) { this.filterCondition = filterCondition; }
    public boolean isFilterGrpEnable() { return filterGrpEnable; }
    public void setFilterGrpEnable(boolean filterGrpEnable) { this.filterGrpEnable = filterGrpEnable; }
    public List<GroupFilterConditionVo> getGroupFilterCondition() { return groupFilterCondition; }
    /**
     * The parameter is named list, unlike in the other setters, but it is stored in the same way.
     */
    public void setGroupFilterCondition(List<GroupFilterConditionVo> list) { this.groupFilterCondition = list; }
}
