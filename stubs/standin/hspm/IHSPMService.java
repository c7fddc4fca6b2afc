/*
 * Replacement of the neighbouring application hspm (personnel roster files): answers from the
 * store's hspm_ermanfile rows.
 */
package standin.hspm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IHSPMService {

    private static final HRBaseServiceHelper ERMANFILE = new HRBaseServiceHelper("hspm_ermanfile");

    /** 员工的主档案（isprimary "1"），无则 null */
    public DynamicObject getPrimaryErmanfFileByEmployeeId(Long employeeId) {
        return ERMANFILE.queryOne("", new QFilter[]{new QFilter("employee", "=", employeeId),
                new QFilter("isprimary", "=", "1")});
    }
}
