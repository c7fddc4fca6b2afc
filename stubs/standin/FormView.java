/*
 * Stand-in for the platform's form view, page cache and client proxy in one: it keeps the page
 * cache and records the forms shown, the notifications and the client actions and entry
 * properties sent, so form-layer jobs can be run and checked.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class FormView implements IFormView, IPageCache, IClientViewProxy {

    public final Map<String, String> cache = new HashMap<>();

    public final List<FormShowParameter> shownForms = new ArrayList<>();

    /** "success: text" or "tip: text". */
    public final List<String> notifications = new ArrayList<>();

    /** Client actions as [name, payload]. */
    public final List<Object[]> actions = new ArrayList<>();

    /** Entry properties sent, keyed "key.property". */
    public final Map<String, Object> entryProperties = new LinkedHashMap<>();

    private final String pageId;

    private final FormShowParameter formShowParameter;

    public FormView(String pageId, FormShowParameter formShowParameter) {
        this.pageId = pageId;
        this.formShowParameter = formShowParameter;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IPageCache getPageCache() {
        return this;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public Object getService(Class<?> type) {
        return type.isInstance(this) ? this : null;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public synchronized void showSuccessNotification(String text) {
        notifications.add("success: " + text);
    }

    @Override
    public synchronized void showTipNotification(String text) {
        notifications.add("tip: " + text);
    }

    @Override
    public String get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, String value) {
        cache.put(key, value);
    }

    @Override
    public void remove(String key) {
        cache.remove(key);
    }

    @Override
    public void addAction(String action, Object param) {
        actions.add(new Object[]{action, param});
    }

    @Override
    public void setEntryProperty(String key, String property, Object value) {
        entryProperties.put(key + "." + property, value);
    }
}
