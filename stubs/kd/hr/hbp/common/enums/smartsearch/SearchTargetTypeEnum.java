/*
 * Stand-in for the smart search's target types of a range.
 */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchTargetTypeEnum {
    FIELD("field"), LABEL("label");

    private final String value;

    SearchTargetTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static SearchTargetTypeEnum of(String value) {
        for (SearchTargetTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
