/*
 * Maps the five states of a coordination task, from waiting through running to success, failure or
 * no run needed, to the codes "A" to "E".
 */
package kd.tdc.tdcs.common.constants.coordination;

/**
 * @description: 协同任务状态
 */
public enum CoordTaskStatusEnum {

    /** 待执行 */
    TO_BE_EXECUTE("A"),
    /** 执行中 */
    EXECUTING("B"),
    /** 执行成功 */
    SUCCESS("C"),
    /** 执行失败 */
    FALSE("D"),
    /** 无需执行 */
    NOT_EXECUTE("E");

    private final String status;

    CoordTaskStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
