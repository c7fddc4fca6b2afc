/*
 * Carries a task outcome made of a success flag, a code from EnumResponseCode, an optional error
 * message and a typed payload. Static factories build the usual shapes: success with or without
 * data, and failure by message, by data, or by an explicit code and message. A new instance
 * already reads as success with the SUCCESS code, which is why the success factories only
 * construct it and at most set data.
 */
package kd.tdc.tdcs.bussiness.task.talentfile;

import java.io.Serializable;

import kd.hr.hbp.common.api.EnumResponseCode;

/**
 * @title: 通用Response
 */
public class TaskResultResponse<T> implements Serializable {
    /**
     * 序列化唯一id
     */
    private static final long serialVersionUID = -783841031846559358L;

    /**
     * 标识是否成功, true成功，false失败
     */
    private boolean success = true;

    /**
     * 信息code
     */
    private String code = EnumResponseCode.SUCCESS.getCode();

    /**
     * 错误信息
     */
    private String errorMessage;

    /**
     * 数据
     */
    private T data;

    /**
     * 默认构造
     */
    public TaskResultResponse() {
    }

    /**
     * 成功返回
     *
     * @param data
     * @param <T>
     * @return
     */
    public static <T> TaskResultResponse<T> success(T data) {
        // No flag or code is set because the field defaults already describe success.
        TaskResultResponse<T> result = new TaskResultResponse<T>();
        result.setData(data);
        return result;
    }

    /**
     * 成功无返回参数
     *
     * @param <T>
     * @return
     */
    public static <T> TaskResultResponse<T> success() {
        return new TaskResultResponse<T>();
    }

    /**
     * 错误返回，带消息
     * 如：校验异常
     *
     * @param msg 消息
     * @param <T>
     * @return
     */
    public static <T> TaskResultResponse<T> fail(String msg) {
        // Sets the FAIL code, the message and the false flag together, so all three agree.
        TaskResultResponse<T> result = new TaskResultResponse<T>();
        result.setCode(EnumResponseCode.FAIL.getCode());
        result.setErrorMessage(msg);
        result.setSuccess(false);
        return result;
    }

    /**
     * 错误返回
     * 如，设置返回对象,无错误信息
     *
     * @param data 对象
     * @param <T>
     * @return
     */
    public static <T> TaskResultResponse<T> fail(T data) {
        // A String argument binds to fail(String msg), whose parameter type is more specific, so
        // this overload only receives non-String payloads.
        TaskResultResponse<T> result = new TaskResultResponse<T>();
        result.setCode(EnumResponseCode.FAIL.getCode());
        result.setErrorMessage(null);
        result.setData(data);
        result.setSuccess(false);
        return result;
    }

    /**
     * 错误返回
     * 包含错误code和错误信息
     *
     * @param code
     * @param msg
     * @param <T>
     * @return
     */
    public static <T> TaskResultResponse<T> fail(String code, String msg) {
        // The code is stored as given and not checked against EnumResponseCode.
        TaskResultResponse<T> result = new TaskResultResponse<T>();
        result.setCode(code);
        result.setErrorMessage(msg);
        result.setSuccess(false);
        return result;
    }

    /**
     * 全量构造方法
     *
     * @param success      是否成功
     * @param code         信息code
     * @param errorMessage 错误信息
     * @param data         数据
     */
    public TaskResultResponse(boolean success, String code, String errorMessage, T data) {
        // Field defaults do not apply here, so a null code stays null and success is exactly what
        // the caller passes.
        this.success = success;
        this.code = code;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public boolean isSuccess() {
        return this.success;
    }

    /**
     * Changing the flag does not update code or errorMessage; keeping them consistent is up to the
     * caller.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public T getData() {
        return this.data;
    }

    /**
     * Setting data does not change the success flag or the code.
     */
    public void setData(T data) {
        this.data = data;
    }

}
