/*
 * Stand-in for the HR micro-service result: success flag, message and data.
 */
package kd.hr.hbp.common.mservice;

import java.io.Serializable;

public class HRMServiceResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean success;

    private final String message;

    private final Object data;

    public HRMServiceResult(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
