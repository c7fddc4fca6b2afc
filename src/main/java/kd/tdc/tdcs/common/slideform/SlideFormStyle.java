/*
 * Holds the border radius, box shadow, height and width of a slide-out form as strings, so any
 * units stay inside the value and nothing here parses or checks them.
 */
package kd.tdc.tdcs.common.slideform;

/**
 * 侧滑表单样式
 */
public class SlideFormStyle {

    private String borderRadius;

    private String boxShadow;

    private String height;

    private String width;

    public String getBorderRadius() { return borderRadius; }
    public void setBorderRadius(String borderRadius) { this.borderRadius = borderRadius; }
    public String getBoxShadow() { return boxShadow; }
    public void setBoxShadow(String boxShadow) { this.boxShadow = boxShadow; }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
}
