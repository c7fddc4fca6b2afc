/*
 * Describes how a slide-out form is shown: the form to open, its direction, a plain offset, a
 * nested top-offset object and a nested style. Each accessor touches one field only, so offset
 * reads 0 and the nested objects read null until they are set.
 */
package kd.tdc.tdcs.common.slideform;

/**
 * 侧滑表单信息
 */
public class SlideFormInfo {

    private String direction;

    private String formId;

    private int offset;

    private SlideFormOffSet offsetInAllDC;

    private SlideFormStyle style;

    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }
    public SlideFormOffSet getOffsetInAllDC() { return offsetInAllDC; }
    public void setOffsetInAllDC(SlideFormOffSet offsetInAllDC) { this.offsetInAllDC = offsetInAllDC; }
    public SlideFormStyle getStyle() { return style; }
    public void setStyle(SlideFormStyle style) { this.style = style; }
}
