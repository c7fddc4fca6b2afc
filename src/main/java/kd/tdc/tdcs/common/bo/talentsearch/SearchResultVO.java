/*
 * Holds one search result: column headers as SearchResultTableHead, table rows and cards as lists
 * of field maps, and two string fields, searchLineSeq and showSearchLine.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.List;
import java.util.Map;

/**
 * 搜索结果：表头、表格行、名片
 */
public class SearchResultVO {

    private List<SearchResultTableHead> tableHead;

    /**
     * Each row and each card is a map of field values. None of these lists is created here, so
     * each stays null until its setter runs.
     */
    private List<Map<String, Object>> valueList;

    private List<Map<String, Object>> cardList;

    private String searchLineSeq;

    private String showSearchLine;

    public List<SearchResultTableHead> getTableHead() { return tableHead; }
    public void setTableHead(List<SearchResultTableHead> tableHead) { this.tableHead = tableHead; }
    public List<Map<String, Object>> getValueList() { return valueList; }
    public void setValueList(List<Map<String, Object>> valueList) { this.valueList = valueList; }
    public List<Map<String, Object>> getCardList() { return cardList; }
    public void setCardList(List<Map<String, Object>> cardList) { this.cardList = cardList; }
    public String getSearchLineSeq() { return searchLineSeq; }
    public void setSearchLineSeq(String searchLineSeq) { this.searchLineSeq = searchLineSeq; }
    public String getShowSearchLine() { return showSearchLine; }
    public void setShowSearchLine(String showSearchLine) { this.showSearchLine = showSearchLine; }
}
