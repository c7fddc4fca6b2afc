/*
 * Pairs each locked column of the talent search result table with a fixed CSS width, and
 * getEnumByCode finds the entry for a field key.
 */
package kd.tdc.tdcs.enums.talentsearch;

/**
 * 人才搜索结果表格锁定列及宽度
 */
public enum TableSizeEnum {
    HEADSCULPTURE("hrpi_pernontsprop.headsculpture", "60px"),
    PERSON_NAME("person.name", "120px"),
    PERSON_NUMBER("empnumber", "120px");

    private final String number;

    private final String size;

    TableSizeEnum(String number, String size) {
        this.number = number;
        this.size = size;
    }

    public String getNumber() {
        return number;
    }

    public String getSize() {
        return size;
    }

    public static TableSizeEnum getEnumByCode(String code) {
        for (TableSizeEnum e : values()) {
            // The comparison starts from the constant's side, so a null code simply matches
            // nothing and the method returns null.
            if (e.number.equals(code)) {
                return e;
            }
        }
        return null;
    }
}
