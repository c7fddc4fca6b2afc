/*
 * Describes a search range for the front end: display name, primary key, search target type,
 * default prompt and the fields searched, as SearchRangeFiledVo entries.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.List;

/**
 * 搜索范围（前端）
 */
public class SearchRangeVo {

    private String displayName;

    private String primaryKey;

    private String searchTargetType;

    private String defSearchPrompt;

    /**
     * No default list is created, so this stays null until the setter runs.
     */
    private List<SearchRangeFiledVo> searchRangFieldList;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(String primaryKey) { this.primaryKey = primaryKey; }
    public String getSearchTargetType() { return searchTargetType; }
    public void setSearchTargetType(String searchTargetType) { this.searchTargetType = searchTargetType; }
    public String getDefSearchPrompt() { return defSearchPrompt; }
    public void setDefSearchPrompt(String defSearchPrompt) { this.defSearchPrompt = defSearchPrompt; }
    public List<SearchRangeFiledVo> getSearchRangFieldList() { return searchRangFieldList; }
    public void setSearchRangFieldList(List<SearchRangeFiledVo> list) { this.searchRangFieldList = list; }
}
