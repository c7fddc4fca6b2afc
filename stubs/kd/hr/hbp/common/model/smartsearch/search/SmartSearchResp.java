/*
 * Stand-in for the smart search's answer: the total hit count and the hits of the page asked for.
 */
package kd.hr.hbp.common.model.smartsearch.search;

import java.io.Serializable;
import java.util.List;

public class SmartSearchResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long totalHits;

    private final List<SmartSearchRowData> rowDataList;

    public SmartSearchResp(long totalHits, List<SmartSearchRowData> rowDataList) {
        this.totalHits = totalHits;
        this.rowDataList = rowDataList;
    }

    public long getTotalHits() { return totalHits; }
    public List<SmartSearchRowData> getRowDataList() { return rowDataList; }
}
