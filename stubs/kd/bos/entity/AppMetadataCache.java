/*
 * Stand-in for the platform's application metadata cache, read from the store's bos_devportal_bizapp rows.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppMetadataCache {

    public static String getAppNumberById(String appId) {
        DynamicObject row = new HRBaseServiceHelper("bos_devportal_bizapp").queryOne("id,number", appId);
        return row == null ? null : row.getString("number");
    }
}
