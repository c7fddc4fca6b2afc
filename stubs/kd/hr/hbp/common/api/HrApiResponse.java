/*
 * Stand-in for the HR api response: code "200" is success.
 */
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private String code;

    private String errorMessage;

    private T data;

    public static <T> HrApiResponse<T> success(T data) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.code = "200";
        response.data = data;
        return response;
    }

    public static <T> HrApiResponse<T> fail(String code, String errorMessage) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.code = code;
        response.errorMessage = errorMessage;
        return response;
    }

    public boolean isSuccess() {
        return "200".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
