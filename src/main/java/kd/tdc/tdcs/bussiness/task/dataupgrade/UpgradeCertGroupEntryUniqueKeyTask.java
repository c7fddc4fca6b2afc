/*
 * Fills in the unique key on every member row of every certification group, then saves all groups
 * in one call. Groups are loaded without a filter and with only the listed fields. A row flagged
 * isemp gets a key built from its own member name and number; any other row gets a key from the
 * name and phone number of its linked ctteeper record. A row that lacks the values it needs keeps
 * its current key.
 */
package kd.tdc.tdcs.bussiness.task.dataupgrade;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.certgroup.service.CertGroupDomainService;
import kd.tdc.tdcs.common.util.CommUtils;

/**
 * 入围资格组基础资料内外部人员统一 unique key值为空，直接通过任务更新下
 */
public class UpgradeCertGroupEntryUniqueKeyTask extends AbstractTask {

    private final static Log LOGGER = LogFactory.getLog(UpgradeCertGroupEntryUniqueKeyTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException {
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        List<QFilter> qFiltersList = Lists.newArrayList();
        // The filter list is empty, so every group is read.
        DynamicObject[] certGroups = certGroupDomainService.queryCerGroupByAnyFilter(
                "id,certcentry,"
                        + "certcentry.ctteeper,certcentry.membername,certcentry.membernumber,certcentry.source"
                        + ",certcentry.isemp,certcentry.uniquekey", qFiltersList);
        if (HRArrayUtils.isEmpty(certGroups)) {
            return;
        }
        for (int i = 0; i < certGroups.length; i++) {
            DynamicObjectCollection certcEntry = certGroups[i].getDynamicObjectCollection("certcentry");
            if (HRCollUtil.isEmpty(certcEntry)) {
                continue;
            }

            for (DynamicObject memberRow : certcEntry) {
                // Example: a row flagged isemp with name A and number 001 gets its key from
                // CommUtils.appendStr("A", ";", "001").
                if (memberRow.getBoolean("isemp")) {
                    String memberName = memberRow.getString("membername");
                    String memberNumber = memberRow.getString("membernumber");
                    // Both parts are required; a row missing either one is skipped rather than
                    // given a partial key.
                    if (HRStringUtils.isEmpty(memberName) || HRStringUtils.isEmpty(memberNumber)) {
                        continue;
                    }
                    memberRow.set("uniquekey",
                            CommUtils.appendStr(memberRow.getString("membername"), ";", memberRow.getString("membernumber")));
                } else {
                    // A row without a linked ctteeper, or whose ctteeper lacks a name or phone,
                    // keeps its key, because the name and phone come from that record.
                    DynamicObject ctteeperObj = memberRow.getDynamicObject("ctteeper");
                    if (HRObjectUtils.isEmpty(ctteeperObj) || HRStringUtils.isEmpty(ctteeperObj.getString("name"))
                            || HRStringUtils.isEmpty(ctteeperObj.getString("phonenum"))) {
                        continue;
                    }
                    memberRow.set("uniquekey", CommUtils.appendStr(ctteeperObj.getString("name"), ";",
                            ctteeperObj.getString("phonenum")));
                }
            }
        }
        // Saved once after the loop, so every loaded group is written, including groups whose rows
        // did not change.
        certGroupDomainService.saveCerGroup(certGroups);
    }

}
