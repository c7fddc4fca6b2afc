/*
 * Maps the three position-assignment modes (standard position, position and job) to the codes "0",
 * "1" and "2".
 */
package kd.tdc.tdcs.common.perchange;

/**
 * @description: 任职任岗模式
 */
public enum PositionTypeEnum {

    /** 标准岗位 */
    STANDARD_POSITION("0"),
    /** 岗位 */
    POSITION("1"),
    /** 职位 */
    JOB("2");

    private final String number;

    PositionTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
