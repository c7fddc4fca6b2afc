/*
 * Stand-in for the smart search's range field: the field alias searched and its match mode.
 */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.io.Serializable;

import kd.hr.hbp.common.enums.smartsearch.SearchModeEnum;

public class SearchRangFieldBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rangeNumber;

    private SearchModeEnum searchMode;

    public SearchRangFieldBo() {
    }

    public SearchRangFieldBo(String rangeNumber, SearchModeEnum searchMode) {
        this.rangeNumber = rangeNumber;
        this.searchMode = searchMode;
    }

    public String getRangeNumber() { return rangeNumber; }
    public void setRangeNumber(String rangeNumber) { this.rangeNumber = rangeNumber; }
    public SearchModeEnum getSearchMode() { return searchMode; }
    public void setSearchMode(SearchModeEnum searchMode) { this.searchMode = searchMode; }
}
