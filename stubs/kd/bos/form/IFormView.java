/*
 * Stand-in for the platform's form view: notifications, forms shown, services, page cache.
 */
package kd.bos.form;

public interface IFormView {

    String getPageId();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    Object getService(Class<?> type);

    void showForm(FormShowParameter parameter);

    void showSuccessNotification(String text);

    void showTipNotification(String text);
}
