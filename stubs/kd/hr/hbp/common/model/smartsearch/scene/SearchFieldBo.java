/*
 * Stand-in for the smart search's scene field: alias, display name, label and display flags.
 */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.io.Serializable;

public class SearchFieldBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldAlias;

    private String displayName;

    private boolean labelField;

    private boolean displayView;

    public String getFieldAlias() { return fieldAlias; }
    public void setFieldAlias(String fieldAlias) { this.fieldAlias = fieldAlias; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public boolean isLabelField() { return labelField; }
    public void setLabelField(boolean labelField) { this.labelField = labelField; }
    public boolean isDisplayView() { return displayView; }
    public void setDisplayView(boolean displayView) { this.displayView = displayView; }
}
