/*
 * Describes one field inside a search range: its range number and search mode. SearchRangeVo keeps
 * a list of these.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

/**
 * 搜索范围字段（前端）
 */
public class SearchRangeFiledVo {

    private String rangeNumber;

    private String searchMode;

    public String getRangeNumber() { return rangeNumber; }
    public void setRangeNumber(String rangeNumber) { this.rangeNumber = rangeNumber; }
    public String getSearchMode() { return searchMode; }
    public void setSearchMode(String searchMode) { this.searchMode = searchMode; }
}
