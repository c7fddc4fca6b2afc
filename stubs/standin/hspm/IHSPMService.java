/*
 * Replacement of the personnel file application's (hspm) service, over the store's hspm_ermanfile rows.
 */
package standin.hspm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IHSPMService {

    /** The employee's current primary roster file, or null. */
    public DynamicObject getPrimaryErmanfFileByEmployeeId(Long employeeId) {
        return new HRBaseServiceHelper("hspm_ermanfile").queryOne("id,person,employee,isprimary", new QFilter[]{
            new QFilter("employee", "=", employeeId), new QFilter("isprimary", "=", true), new QFilter("iscurrentversion", "=", true)});
    }
}
