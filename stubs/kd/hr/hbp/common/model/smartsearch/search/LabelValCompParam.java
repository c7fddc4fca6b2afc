/*
 * Stand-in for the smart search's label value completion request.
 */
package kd.hr.hbp.common.model.smartsearch.search;

import java.util.List;

import kd.hr.hbp.common.enums.smartsearch.SearchTargetTypeEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangFieldBo;

public class LabelValCompParam {

    private long searchObjId;

    private List<SearchRangFieldBo> searchRangFieldList;

    private String inputText;

    private SearchTargetTypeEnum searchTargetType;

    public long getSearchObjId() { return searchObjId; }
    public void setSearchObjId(long searchObjId) { this.searchObjId = searchObjId; }
    public List<SearchRangFieldBo> getSearchRangFieldList() { return searchRangFieldList; }
    public void setSearchRangFieldList(List<SearchRangFieldBo> list) { this.searchRangFieldList = list; }
    public String getInputText() { return inputText; }
    public void setInputText(String inputText) { this.inputText = inputText; }
    public SearchTargetTypeEnum getSearchTargetType() { return searchTargetType; }
    public void setSearchTargetType(SearchTargetTypeEnum type) { this.searchTargetType = type; }
}
