/*
 * Stand-in for the smart search's categories.
 */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchCategoryEnum {
    ALL("all"), LABEL("label");

    private final String value;

    SearchCategoryEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static SearchCategoryEnum of(String value) {
        for (SearchCategoryEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
