/*
 * Stand-in for the smart search's scene filter.
 */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.enums.smartsearch.FilterFieldTypeEnum;

public class SearchFilterBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long primaryKey;

    private String fieldAlias;

    private String displayName;

    private FilterFieldTypeEnum filterFieldType;

    private String realEntityNumber;

    private boolean commonFilter;

    private Map<Object, Object> partFilterValMap;

    private List<SearchCustomFilterBo> searchCustomFilterList;

    private SearchFilterGroupBo filterGroupBo;

    public Long getPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(Long primaryKey) { this.primaryKey = primaryKey; }
    public String getFieldAlias() { return fieldAlias; }
    public void setFieldAlias(String fieldAlias) { this.fieldAlias = fieldAlias; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public FilterFieldTypeEnum getFilterFieldType() { return filterFieldType; }
    public void setFilterFieldType(FilterFieldTypeEnum filterFieldType) { this.filterFieldType = filterFieldType; }
    public String getRealEntityNumber() { return realEntityNumber; }
    public void setRealEntityNumber(String realEntityNumber) { this.realEntityNumber = realEntityNumber; }
    public boolean isCommonFilter() { return commonFilter; }
    public void setCommonFilter(boolean commonFilter) { this.commonFilter = commonFilter; }
    public Map<Object, Object> getPartFilterValMap() { return partFilterValMap; }
    public void setPartFilterValMap(Map<Object, Object> partFilterValMap) { this.partFilterValMap = partFilterValMap; }
    public List<SearchCustomFilterBo> getSearchCustomFilterList() { return searchCustomFilterList; }
    public void setSearchCustomFilterList(List<SearchCustomFilterBo> list) { this.searchCustomFilterList = list; }
    public SearchFilterGroupBo getFilterGroupBo() { return filterGroupBo; }
    public void setFilterGroupBo(SearchFilterGroupBo filterGroupBo) { this.filterGroupBo = filterGroupBo; }
}
