/*
 * Deletes one tdcs_outreprecord row by primary key, passing the call straight to the HR base
 * service helper.
 */
package kd.tdc.tdcs.bussiness.domain.tenure.service;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 外部任职记录领域服务
 */
public class OutRepRecordDomainService {

    private static final HRBaseServiceHelper OUT_REP_RECORD = new HRBaseServiceHelper("tdcs_outreprecord");

    public void deleteOne(long pkId) {
        OUT_REP_RECORD.deleteOne(pkId);
    }
}
