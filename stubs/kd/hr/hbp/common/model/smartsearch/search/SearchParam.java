/*
 * Stand-in for the smart search's request parameters.
 */
package kd.hr.hbp.common.model.smartsearch.search;

import java.io.Serializable;
import java.util.List;

import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchTargetTypeEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangFieldBo;

public class SearchParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sceneId;

    private String searchContent;

    private SearchCategoryEnum category;

    private SearchKeyLogicEnum searchKeyLogic;

    private SearchTargetTypeEnum searchTargetType;

    private long sceneVersion;

    private List<LabelValCompResp> labelValCompSelList;

    private String permCtlDymNum;

    private String permCtlAppNum;

    private List<SearchRangFieldBo> searchRangFieldList;

    private String pageId;

    private boolean recordSearchLog;

    public Long getSceneId() { return sceneId; }
    public void setSceneId(Long sceneId) { this.sceneId = sceneId; }
    public String getSearchContent() { return searchContent; }
    public void setSearchContent(String searchContent) { this.searchContent = searchContent; }
    public SearchCategoryEnum getCategory() { return category; }
    public void setCategory(SearchCategoryEnum category) { this.category = category; }
    public SearchKeyLogicEnum getSearchKeyLogic() { return searchKeyLogic; }
    public void setSearchKeyLogic(SearchKeyLogicEnum searchKeyLogic) { this.searchKeyLogic = searchKeyLogic; }
    public SearchTargetTypeEnum getSearchTargetType() { return searchTargetType; }
    public void setSearchTargetType(SearchTargetTypeEnum type) { this.searchTargetType = type; }
    public long getSceneVersion() { return sceneVersion; }
    public void setSceneVersion(long sceneVersion) { this.sceneVersion = sceneVersion; }
    public List<LabelValCompResp> getLabelValCompSelList() { return labelValCompSelList; }
    public void setLabelValCompSelList(List<LabelValCompResp> list) { this.labelValCompSelList = list; }
    public String getPermCtlDymNum() { return permCtlDymNum; }
    public void setPermCtlDymNum(String permCtlDymNum) { this.permCtlDymNum = permCtlDymNum; }
    public String getPermCtlAppNum() { return permCtlAppNum; }
    public void setPermCtlAppNum(String permCtlAppNum) { this.permCtlAppNum = permCtlAppNum; }
    public List<SearchRangFieldBo> getSearchRangFieldList() { return searchRangFieldList; }
    public void setSearchRangFieldList(List<SearchRangFieldBo> list) { this.searchRangFieldList = list; }
    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }
    public boolean isRecordSearchLog() { return recordSearchLog; }
    public void setRecordSearchLog(boolean recordSearchLog) { this.recordSearchLog = recordSearchLog; }
}
