/*
 * Stand-in for the platform's form plugin base: the view it serves.
 */
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public abstract class AbstractFormPlugin {

    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
