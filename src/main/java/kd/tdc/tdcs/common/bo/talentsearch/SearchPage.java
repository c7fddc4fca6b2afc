/*
 * Carries one talent search from request to response: paging settings, counts, sort values, the
 * search parameters and filters, and a result payload of type T. getStart turns the page index,
 * counted from 1, and the page size into a row offset counted from 0. The QFilter array is kept
 * out of JSON in both directions, so it lives only on the server.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;

/**
 * 人才搜索分页：请求参数、筛选、分页（页码从1起）与结果
 */
public class SearchPage<T> {

    /**
     * Combined with the trace id to form the search id in SearchBuryPointService.
     */
    private Long random;

    private String eventKey;

    private String errorMessage;

    private String primaryKey;

    /**
     * Default page size of 10 rows.
     */
    private int pagerows = 10;

    /**
     * Pages count from 1, so the default is the first page.
     */
    private long pageindex = 1L;

    private Long datacount;

    private Long myattiondatacount;

    private Long pageCount;

    private Map<String, Object> customParam;

    private List<Object> objSortValues;

    /**
     * Starts as an empty SearchParam, so getSearchParam returns null only if a caller sets null.
     */
    private SearchParam searchParam = new SearchParam();

    /** 前端传来的是筛选条件的map，由search重新生成 */
    private QFilter[] qFilters;

    /**
     * Starts as an empty list rather than null.
     */
    private List<String> searchField = new ArrayList<>();

    private Map<String, String> idNameMapping;

    private T smartSearchResp;

    public int getStart() {
        // Offset = (pageindex − 1) × pagerows, with a floor of 0. For example, page 3 with 10 rows
        // gives 20, and page 0 gives −10, which becomes 0. The product is computed as a long and
        // then cast to int.
        return (int) Math.max(0L, (pageindex - 1L) * pagerows);
    }

    public Long getRandom() { return random; }
    public void setRandom(Long random) { this.random = random; }
    public String getEventKey() { return eventKey; }
    public void setEventKey(String eventKey) { this.eventKey = eventKey; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public String getPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(String primaryKey) { this.primaryKey = primaryKey; }
    public int getPagerows() { return pagerows; }
    public void setPagerows(int pagerows) { this.pagerows = pagerows; }
    public long getPageindex() { return pageindex; }
    public void setPageindex(long pageindex) { this.pageindex = pageindex; }
    public Long getDatacount() { return datacount; }
    public void setDatacount(Long datacount) { this.datacount = datacount; }
    public Long getMyattiondatacount() { return myattiondatacount; }
    public void setMyattiondatacount(Long myattiondatacount) { this.myattiondatacount = myattiondatacount; }
    public Long getPageCount() { return pageCount; }
    public void setPageCount(Long pageCount) { this.pageCount = pageCount; }
    public Map<String, Object> getCustomParam() { return customParam; }
    public void setCustomParam(Map<String, Object> customParam) { this.customParam = customParam; }
    public List<Object> getObjSortValues() { return objSortValues; }
    public void setObjSortValues(List<Object> objSortValues) { this.objSortValues = objSortValues; }
    public SearchParam getSearchParam() { return searchParam; }
    public void setSearchParam(SearchParam searchParam) { this.searchParam = searchParam; }
    /**
     * Kept out of fastjson serialization. Together with deserialize = false on the setter, the
     * filters never go through JSON in either direction.
     */
    @JSONField(serialize = false)
    public QFilter[] getqFilters() { return qFilters; }
    @JSONField(deserialize = false)
    public void setqFilters(QFilter[] qFilters) { this.qFilters = qFilters; }
    public List<String> getSearchField() { return searchField; }
    public void setSearchField(List<String> searchField) { this.searchField = searchField; }
    public Map<String, String> getIdNameMapping() { return idNameMapping; }
    public void setIdNameMapping(Map<String, String> idNameMapping) { this.idNameMapping = idNameMapping; }
    public T getSmartSearchResp() { return smartSearchResp; }
    public void setSmartSearchResp(T smartSearchResp) { this.smartSearchResp = smartSearchResp; }
}
