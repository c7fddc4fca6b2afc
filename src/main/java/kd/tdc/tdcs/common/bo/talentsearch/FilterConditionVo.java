/*
 * Describes one filter condition for the front end: its display name, field type and number, the
 * real entity number, flags for common and custom filters, the group it belongs to and its
 * selectable options.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.List;

/**
 * 筛选条件（前端）
 */
public class FilterConditionVo {

    private String displayName;

    private String filedType;

    private String number;

    private String realEntityNumber;

    private boolean commonFilter;

    /**
     * Shares its meaning with the groupId of GroupFilterConditionVo, which holds lists of these
     * conditions.
     */
    private String groupId;

    private String filedId;

    private boolean customFilter;

    /**
     * No default list is created, so this stays null until setFilterOption is called.
     */
    private List<FilterOptionVo> filterOption;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getFiledType() { return filedType; }
    public void setFiledType(String filedType) { this.filedType = filedType; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getRealEntityNumber() { return realEntityNumber; }
    public void setRealEntityNumber(String realEntityNumber) { this.realEntityNumber = realEntityNumber; }
    public boolean isCommonFilter() { return commonFilter; }
    public void setCommonFilter(boolean commonFilter) { this.commonFilter = commonFilter; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getFiledId() { return filedId; }
    public void setFiledId(String filedId) { this.filedId = filedId; }
    public boolean isCustomFilter() { return customFilter; }
    public void setCustomFilter(boolean customFilter) { this.customFilter = customFilter; }
    public List<FilterOptionVo> getFilterOption() { return filterOption; }
    public void setFilterOption(List<FilterOptionVo> filterOption) { this.filterOption = filterOption; }
}
