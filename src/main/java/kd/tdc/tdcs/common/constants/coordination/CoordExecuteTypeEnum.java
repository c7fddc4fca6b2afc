/*
 * Maps the three ways a coordination task can be run to the codes "1", "2" and "3", which getType
 * returns.
 */
package kd.tdc.tdcs.common.constants.coordination;

/**
 * @description: 协同任务执行类型
 */
public enum CoordExecuteTypeEnum {

    /** 系统执行 */
    SYSTEM_EXECUTION("1"),
    /** 定时执行 */
    SCHEDULED_EXECUTION("2"),
    /** 手动执行 */
    MANUAL_EXECUTION("3");

    private final String type;

    CoordExecuteTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
