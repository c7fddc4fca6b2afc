/*
 * Holds a single top offset for a slide-out form, which reads zero until set.
 */
package kd.tdc.tdcs.common.slideform;

/**
 * 侧滑表单偏移
 */
public class SlideFormOffSet {

    private int top;

    public int getTop() { return top; }
    public void setTop(int top) { this.top = top; }
}
