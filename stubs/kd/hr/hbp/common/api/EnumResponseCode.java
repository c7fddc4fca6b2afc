/*
 * Stand-in for the platform's response codes.
 */
package kd.hr.hbp.common.api;

public enum EnumResponseCode {
    SUCCESS("200"),
    FAIL("500");

    private final String code;

    EnumResponseCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
