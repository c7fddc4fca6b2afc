/*
 * Stand-in for the platform's event raised before a picker (F7) list opens: the list's show
 * parameter and the extra row filters the handler adds.
 */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {

    private final FormShowParameter formShowParameter;

    private final List<QFilter> customQFilters = new ArrayList<>();

    public BeforeF7SelectEvent(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }
}
