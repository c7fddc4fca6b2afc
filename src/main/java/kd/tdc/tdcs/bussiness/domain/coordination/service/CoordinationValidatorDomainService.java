/*
 * Decides whether a coordination task may run. A task with a group number is blocked while an
 * earlier task of the same group and subscriber has not reached success or not-execute. The answer
 * is returned under the key result as the string true or false.
 */
package kd.tdc.tdcs.bussiness.domain.coordination.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.common.constants.coordination.CoordTaskStatusEnum;

/**
 * 协同任务执行前校验：同一消息组内，同一订阅的前序任务未完成时不执行
 */
public class CoordinationValidatorDomainService {

    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("tdcs_coordinationtask");

    public Map<String, String> validate(DynamicObject taskDy, String execType) {
        Map<String, String> result = new HashMap<>(2);
        String groupNum = taskDy.getString("groupnum");
        boolean pass = true;
        // A task without a group number has no ordering rule and always passes.
        if (HRStringUtils.isNotEmpty(groupNum)) {
            QFilter[] filters = new QFilter[]{new QFilter("groupnum", "=", groupNum),
                new QFilter("coordsubscriber", "=", taskDy.getLong("coordsubscriber.id")),
                new QFilter("groupseq", "<", taskDy.getString("groupseq")),
                new QFilter("taskstatus", "not in", Arrays.asList(CoordTaskStatusEnum.SUCCESS.getStatus(),
                    CoordTaskStatusEnum.NOT_EXECUTE.getStatus()))};
            // Example: tasks with seq 1, 2 and 3 are in one group. Validating seq 3 while seq 2 is
            // still pending finds that row, so pass is false.
            pass = !REPOSITORY.isExists(filters);
        }
        result.put("result", String.valueOf(pass));
        return result;
    }
}
