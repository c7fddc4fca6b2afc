/*
 * Stand-in for the smart search's keyword logic: every word must match (and) or any word (or).
 */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchKeyLogicEnum {
    AND("and"), OR("or");

    private final String value;

    SearchKeyLogicEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static SearchKeyLogicEnum of(String value) {
        for (SearchKeyLogicEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
