/*
 * Maps the committee member states to the codes stored in the member userstatus field.
 */
package kd.tdc.tdcs.bussiness.domain.commorguser.enums;

/**
 * @description: 委员会成员状态
 */
public enum CommUserStatusEnum {

    /** 待生效 */
    TO_EFFECT("0"),
    /** 生效 */
    EFFECT("1"),
    /** 退出 */
    EXIT("2");

    private final String number;

    CommUserStatusEnum(String number) {
        this.number = number;
    }

    /**
     * Returns the stored code, e.g. EXIT gives "2".
     */
    public String getNumber() {
        return number;
    }
}
