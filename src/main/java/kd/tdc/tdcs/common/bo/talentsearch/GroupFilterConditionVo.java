/*
 * Groups filter conditions for the front end under an id, a name and an index, with the
 * FilterConditionVo entries that belong to the group.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.List;

/**
 * 筛选条件分组（前端）
 */
public class GroupFilterConditionVo {

    private String groupId;

    private String groupName;

    private int groupIndex;

    private List<FilterConditionVo> filterConditionList;

    /**
     * Leaves every field at its default, so the condition list is null and groupIndex is 0.
     */
    public GroupFilterConditionVo() {
    }

    /**
     * Sets the group's identity and index only; the condition list stays null until
     * setFilterConditionList runs.
     */
    public GroupFilterConditionVo(String groupId, String groupName, int groupIndex) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupIndex = groupIndex;
    }

    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public int getGroupIndex() { return groupIndex; }
    public void setGroupIndex(int groupIndex) { this.groupIndex = groupIndex; }
    public List<FilterConditionVo> getFilterConditionList() { return filterConditionList; }
    public void setFilterConditionList(List<FilterConditionVo> list) { this.filterConditionList = list; }
}
