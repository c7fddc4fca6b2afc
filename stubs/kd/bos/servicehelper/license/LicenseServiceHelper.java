/*
 * Stand-in for the platform's licence service: the licence here has always expired.
 */
package kd.bos.servicehelper.license;

public class LicenseServiceHelper {

    public static Boolean isLicenseVerificationTime(String productKey) {
        return Boolean.TRUE;
    }
}
