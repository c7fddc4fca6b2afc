/*
 * Stand-in for the smart search's value of one field in a hit.
 */
package kd.hr.hbp.common.model.smartsearch.search;

import java.io.Serializable;

public class SmartSearchData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldAlias;

    private Object value;

    private String dbStoreValue;

    private String valueType;

    private boolean label;

    private boolean array;

    public SmartSearchData() {
    }

    public SmartSearchData(String fieldAlias, Object value, String dbStoreValue, String valueType, boolean label, boolean array) {
        this.fieldAlias = fieldAlias;
        this.value = value;
        this.dbStoreValue = dbStoreValue;
        this.valueType = valueType;
        this.label = label;
        this.array = array;
    }

    public String getFieldAlias() { return fieldAlias; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
    public String getDbStoreValue() { return dbStoreValue; }
    public String getValueType() { return valueType; }
    public boolean isLabel() { return label; }
    public boolean isArray() { return array; }
}
