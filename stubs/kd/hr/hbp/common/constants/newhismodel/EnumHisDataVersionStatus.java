/*
 * Stand-in for the platform's data status of a history version.
 */
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {

    TEMP("-1"),
    EFFECTING("1"),
    EXPIRED("2");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
