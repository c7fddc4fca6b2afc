/*
 * Scheduled job that moves managed-team member records through their status life cycle. execute
 * takes one timestamp and runs the activation step before the expiry step, so both use the same
 * cutoff. Activation loads records due to take effect, sets userstatus to the EFFECT number on
 * each and saves them in one update. Expiry runs inside a transaction handle and passes the
 * expired records to CommOrgApplicationService for the status change; a failure there is logged
 * and rolled back without stopping the job.
 */
package kd.tdc.tdcs.bussiness.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.tdc.tdcs.bussiness.application.CommOrgApplicationService;
import kd.tdc.tdcs.bussiness.domain.commorguser.enums.CommUserStatusEnum;
import kd.tdc.tdcs.bussiness.domain.commorguser.service.CommOrgUserDomainService;

/**
 * 直管团队-人员状态变更任务
 */
public class CommOrgUserTask extends AbstractTask {


    private static final Log log = LogFactory.getLog(CommOrgUserTask.class);

    /**
     * 作业任务实现类
     * 依次执行：
     * 生效
     * 到期
     *
     * @throws KDException The exception of service processing.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        //当前时间
        Date currentDate = new Date();

        //人员变更生效
        commUserStatusEffect(currentDate);

        //人员变更到期
        commUserStatusExit(currentDate);
    }

    private void commUserStatusEffect(Date currentDate) {
        CommOrgApplicationService commOrgApplicationService = new CommOrgApplicationService();
        CommOrgUserDomainService commOrgUserDomainService = new CommOrgUserDomainService();
        //获取待生效的直管团队人员变更
        DynamicObject[] needEffectCommUsers = commOrgApplicationService.getNeedEffectCommUser(currentDate);
        // With no due records, updateDatas is never called.
        if (needEffectCommUsers == null || needEffectCommUsers.length == 0) {
            return;
        }

        List<DynamicObject> needEffectCommUserList = new ArrayList<>(needEffectCommUsers.length);
        for (DynamicObject needEffectCommUser : needEffectCommUsers) {
            // The status is set on the loaded objects themselves, so the list below holds the
            // changed instances that get saved.
            needEffectCommUser.set("userstatus", CommUserStatusEnum.EFFECT.getNumber());
            needEffectCommUserList.add(needEffectCommUser);
        }

        //保存直管团队人员状态为-生效
        commOrgUserDomainService.updateDatas(needEffectCommUserList);
    }

    private void commUserStatusExit(Date currentDate) {
        CommOrgApplicationService commOrgApplicationService = new CommOrgApplicationService();
        // The expiry query and the status change share this transaction, so a failure in either
        // undoes both.
        TXHandle txhandle = TX.required();
        try {
            //获取已到期的直管团队人员
            DynamicObject[] commUsers = commOrgApplicationService.getNeedExpireCommUser(currentDate);
            if (commUsers == null || commUsers.length == 0) {
                // Returning here still runs the finally block, so the handle is closed on the
                // empty path too.
                return;
            }

            commOrgApplicationService.commUserStatusExit(currentDate, commUsers);
        } catch (Exception exc) {
            // Only the exception message is logged, at info level, and the exception is not
            // rethrown, so the scheduler sees the task as finished normally.
            log.info("commUserStatusExit exception {}", exc.getMessage());
            txhandle.markRollback();
        } finally {
            txhandle.close();
        }
    }
}
