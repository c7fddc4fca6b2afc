/*
 * Stand-in for the smart search's filter field types.
 */
package kd.hr.hbp.common.enums.smartsearch;

public enum FilterFieldTypeEnum {
    STRING("string"), NUMBER("number"), DATETIME("datetime"), MONEY("money"), ENUM("enum"), BASE_DATA("basedata"), LABEL("label");

    private final String value;

    FilterFieldTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
