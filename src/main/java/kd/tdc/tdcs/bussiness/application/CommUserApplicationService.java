/*
 * Serves committee users at the application layer. quit removes an employee from committees and
 * then from qualification groups inside one transaction; a failure rolls both back and reaches the
 * caller. The work-experience query returns one row
 * per role whose effect date lies strictly inside the given range, and the remaining methods pass
 * straight to CommOrgUserDomainService.
 */
package kd.tdc.tdcs.bussiness.application;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.tdc.tdcs.bussiness.domain.commorguser.service.CommOrgUserDomainService;

/**
 * 委员会用户应用服务
 *
 */
public class CommUserApplicationService {
    private static final Log logger = LogFactory.getLog(CommUserApplicationService.class);

    /**
     * 委员会成员退委
     *
     * @param employeeId 员工id
     */
    public void quit(Long employeeId) {
        // 实例化应用层对象
        CertGroupApplicationService certGroupApplicationService = new CertGroupApplicationService();
        CommOrgApplicationService commOrgApplicationService = new CommOrgApplicationService();

        // 开启事务控制
        TXHandle txhandle = TX.required();
        try {
            // The ids returned by the committee quit tell the qualification-group quit which
            // committee-user entries to remove.
            List<Long> quitCommOrgUserBoIds = commOrgApplicationService.quit(employeeId);
            // 退资质组成员
            certGroupApplicationService.quit(employeeId, quitCommOrgUserBoIds);
        } catch (Exception exc) {
            logger.error("CommUserApplicationService#quit exception {}", exc.getMessage());
            txhandle.markRollback();
            throw exc;
        } finally {
            txhandle.close();
        }
    }

    /**
     * 通过人员id查询工作经历
     * @param employeeId
     * @param startEffectDate
     * @param endEffectDate
     * @return
     */
    public List<Map<String, Object>> queryCommUserWorkExpByEmployeeIdAndEffectDate(Long employeeId, Date startEffectDate, Date endEffectDate) {
        // 实例化领域层服务
        CommOrgUserDomainService commOrgUserService = new CommOrgUserDomainService();
        // 存储结果
        List resultList = new ArrayList<>(8);
        DynamicObject[] dynamicObjects = commOrgUserService.queryCommUserWorkExpByEmployeeIdAndEffectDate(employeeId,
                startEffectDate, endEffectDate);
        // No records gives an empty list.
        if (dynamicObjects == null || dynamicObjects.length == 0) return resultList;
        for (DynamicObject commUserObj : dynamicObjects) {
            DynamicObjectCollection roleEntry = commUserObj.getDynamicObjectCollection("roleentry");
            if (HRCollUtil.isNotEmpty(roleEntry)) {
                for (DynamicObject roleObj : roleEntry) {
                    Date roleeffectdate = roleObj.getDate("roleeffectdate");
                    // Both bounds are strict and must be non-null: with a start on day 1 and an
                    // end on day 10, a role effective on day 1 or day 10 is excluded and one
                    // effective on day 5 is included.
                    if (startEffectDate.before(roleeffectdate) && endEffectDate.after(roleeffectdate)) {
                        // 添加结果对象
                        Map objMap = new HashMap<>(8);
                        objMap.put("commOrgId",commUserObj.getLong("comm_id"));
                        objMap.put("commOrgName",commUserObj.getString("comm.name"));
                        objMap.put("roleId", roleObj.getLong("commrole.id"));
                        objMap.put("roleName",roleObj.getString("commrole.name"));
                        objMap.put("effectDate", roleeffectdate);
                        objMap.put("expireDate", roleObj.getDate("roleexpiredate"));
                        objMap.put("userstatus", commUserObj.getString("userstatus"));
                        resultList.add(objMap);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * 通过人员id更新编码
     * @param number
     * @param personId
     */
    public void updateNumberByPersonId(String number, Long personId) {
        CommOrgUserDomainService commOrgUserService = new CommOrgUserDomainService();
        commOrgUserService.updateNumberByPersonId(number, personId);
    }

    /**
     * 通过人员id更新名称
     * @param name
     * @param personId
     */
    public void updateNameByPersonId(String name, Long personId) {
        CommOrgUserDomainService commOrgUserService = new CommOrgUserDomainService();
        commOrgUserService.updateNameByPersonId(name, personId);
    }

    /**
     * 通过人员id查询
     * @param selectProperties
     * @param personId
     * @return
     */
    public DynamicObject[] queryByPersonId(String selectProperties, Long personId) {
        // 实例化领域层服务
        CommOrgUserDomainService commOrgUserService = new CommOrgUserDomainService();
        return commOrgUserService.queryByPersonId(selectProperties,personId);
    }
}
