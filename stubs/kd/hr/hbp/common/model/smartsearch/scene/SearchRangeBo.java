/*
 * Stand-in for the smart search's scene range.
 */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.enums.smartsearch.SearchTargetTypeEnum;

public class SearchRangeBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long primaryKey;

    private String displayName;

    private SearchTargetTypeEnum searchTargetType;

    private String defSearchPrompt;

    private List<SearchRangFieldBo> searchRangFieldList = new ArrayList<>();

    public Long getPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(Long primaryKey) { this.primaryKey = primaryKey; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public SearchTargetTypeEnum getSearchTargetType() { return searchTargetType; }
    public void setSearchTargetType(SearchTargetTypeEnum searchTargetType) { this.searchTargetType = searchTargetType; }
    public String getDefSearchPrompt() { return defSearchPrompt; }
    public void setDefSearchPrompt(String defSearchPrompt) { this.defSearchPrompt = defSearchPrompt; }
    public List<SearchRangFieldBo> getSearchRangFieldList() { return searchRangFieldList; }
    public void setSearchRangFieldList(List<SearchRangFieldBo> list) { this.searchRangFieldList = list; }
}
