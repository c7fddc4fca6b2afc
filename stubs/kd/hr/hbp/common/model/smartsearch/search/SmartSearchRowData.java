/*
 * Stand-in for the smart search's hit: the root row's values, highlights and nested entity rows.
 */
package kd.hr.hbp.common.model.smartsearch.search;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmartSearchRowData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, SmartSearchData> rowData = new LinkedHashMap<>();

    private final Map<String, Object> highLightData = new LinkedHashMap<>();

    private final Map<String, List<SmartSearchRowData>> nestEntityData = new LinkedHashMap<>();

    public Map<String, SmartSearchData> getRowData() { return rowData; }
    public Map<String, Object> getHighLightData() { return highLightData; }
    public Map<String, List<SmartSearchRowData>> getNestEntityData() { return nestEntityData; }
}
