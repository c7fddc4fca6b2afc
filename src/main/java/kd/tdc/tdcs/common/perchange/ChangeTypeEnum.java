/*
 * Lists the personnel change types that are acted on, each with a numeric type id and two flags:
 * whether the change creates or updates a tenure, and whether it ends one. The two static
 * predicates find the constant with getEnumByNumber, a linear scan of the four constants. For an
 * id that is not listed, such as 1050, they return false, so an unknown change type is ignored
 * rather than causing an error.
 */
package kd.tdc.tdcs.common.perchange;

/**
 * @description: 待处理的人事变动类型（变动类型ID，是否生成任期，是否结束任期）
 */
public enum ChangeTypeEnum {

    /** 入职 */
    ENTRY(1010L, true, false),
    /** 调动 */
    TRANSFER(1020L, true, true),
    /** 离职 */
    TURNOVER(1030L, false, true),
    /** 退休 */
    RETIRED(1040L, false, true);

    private final long number;
    private final boolean updateRelational;
    private final boolean failureRelational;

    ChangeTypeEnum(long number, boolean updateRelational, boolean failureRelational) {
        this.number = number;
        this.updateRelational = updateRelational;
        this.failureRelational = failureRelational;
    }

    public long getNumber() {
        return number;
    }

    public static ChangeTypeEnum getEnumByNumber(long number) {
        for (ChangeTypeEnum type : values()) {
            if (type.number == number) {
                return type;
            }
        }
        // An unknown id gives null here, so direct callers must check for it.
        return null;
    }

    /** 生成或更新任命任期的变动类型 */
    public static boolean isUpdateRelational(long number) {
        ChangeTypeEnum type = getEnumByNumber(number);
        return type != null && type.updateRelational;
    }

    /** 结束任期（免职）的变动类型 */
    public static boolean isFailureRelational(long number) {
        ChangeTypeEnum type = getEnumByNumber(number);
        return type != null && type.failureRelational;
    }
}
