/*
 * Describes one column header of the search result table: its code and name, whether it shows as a
 * hyperlink, whether it is locked, and its width.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

/**
 * 搜索结果表头
 */
public class SearchResultTableHead {

    private String code;

    private String name;

    private boolean hyperlink;

    private boolean lock;

    /**
     * Width is stored as text and passed through unchanged.
     */
    private String width;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isHyperlink() { return hyperlink; }
    public void setHyperlink(boolean hyperlink) { this.hyperlink = hyperlink; }
    public boolean isLock() { return lock; }
    public void setLock(boolean lock) { this.lock = lock; }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
}
