/*
 * Stand-in for the platform's bill show parameter: a form show parameter with a bill status and a
 * close callback.
 */
package kd.bos.bill;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private BillOperationStatus billStatus;

    private CloseCallBack closeCallBack;

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
