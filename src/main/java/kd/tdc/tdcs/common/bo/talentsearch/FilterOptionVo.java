/*
 * Describes one selectable option of a filter condition: its id, display name and rule text.
 * FilterConditionVo keeps a list of these.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

/**
 * 筛选项（前端）
 */
public class FilterOptionVo {

    private String id;

    private String filterName;

    private String filterRule;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getFilterName() { return filterName; }
    public void setFilterName(String filterName) { this.filterName = filterName; }
    public String getFilterRule() { return filterRule; }
    public void setFilterRule(String filterRule) { this.filterRule = filterRule; }
}
