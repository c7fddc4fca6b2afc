/*
 * Stand-in for the smart search's match modes of a range field: contained (fuzzy) or equal (exact).
 */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchModeEnum {
    FUZZY("fuzzy"), EXACT("exact");

    private final String value;

    SearchModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static SearchModeEnum of(String value) {
        for (SearchModeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
