/*
 * Runnable that carries one coordination task through creation, validation, execution and a
 * follow-up operation on a worker thread. The first constructor takes a message, a subscriber and
 * a reserved id, and only systemExecute reads those fields; it creates the task itself. The second
 * constructor takes an existing task record, which scheduled and manual mode use. run chooses the
 * path from execType. Each path ends in afterExecute, which triggers the afterexecute operation on
 * tdcs_coordinationtask, except when the "20" exec-mode branch returns early or a check fails.
 */
package kd.tdc.tdcs.bussiness.task.coordination;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationTaskDomainService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationValidatorDomainService;
import kd.tdc.tdcs.common.constants.coordination.CoordExecuteTypeEnum;
import kd.tdc.tdcs.common.constants.coordination.CoordTaskStatusEnum;

/**
 * 协同任务接入
 */
public class CoordinationTask implements Runnable {

    private final static Log LOGGER = LogFactory.getLog(CoordinationTask.class);

    /**
     * Captured in the thread that constructs the task, because field initializers run during
     * construction; run later applies it on the pool thread.
     */
    private final RequestContext context = RequestContext.get();
    private DynamicObject coordinationMsg;
    private DynamicObject coordSubscriber;
    private long taskId;
    private DynamicObject taskDy;
    /**
     * Selects the path in run; an empty or unrecognised value makes run do nothing.
     */
    private final String execType;

    /**
     * 按消息和订阅者创建任务的构造函数
     */
    public CoordinationTask(DynamicObject coordinationMsg, DynamicObject coordSubscriber, long taskId,
                            String execType) {
        this.coordinationMsg = coordinationMsg;
        this.coordSubscriber = coordSubscriber;
        this.taskId = taskId;
        this.execType = execType;
    }

    /**
     * 按已有任务执行的构造函数
     */
    public CoordinationTask(DynamicObject taskDy, String execType) {
        this.taskDy = taskDy;
        this.execType = execType;
    }

    @Override
    public void run() {
        CoordinationTaskDomainService coordinationTaskDomainService = new CoordinationTaskDomainService();

        // Applied before any service call, so that the work runs under the request context
        // captured at construction rather than whatever the pool thread already holds.
        RequestContext.copyAndSet(this.context);

        if (HRStringUtils.isEmpty(execType)) {
            return;
        }

        if (HRStringUtils.equals(execType, CoordExecuteTypeEnum.SYSTEM_EXECUTION.getType())) {
            systemExecute(execType);
        } else if (HRStringUtils.equals(execType, CoordExecuteTypeEnum.SCHEDULED_EXECUTION.getType())) {
            scheduledExecute(execType);
        } else if (HRStringUtils.equals(execType, CoordExecuteTypeEnum.MANUAL_EXECUTION.getType())) {
            // Manual mode skips the null check and the validator that the other two modes apply.
            coordinationTaskDomainService.execute(taskDy, execType);
            afterExecute(taskDy);
        }
    }

    /**
     * Any exception is logged and swallowed, so an error in the follow-up operation does not
     * propagate out of run after the task has already executed.
     */
    private void afterExecute(DynamicObject taskDy) {
        try {
            OperateOption option = OperateOption.create();
            // These option values and the Base64-serialized task record are handed to the
            // afterexecute operation, which is invoked with the task's id.
            option.setVariableValue("ishasright", "true");
            option.setVariableValue("skipCheckDataPermission", "true");
            option.setVariableValue("taskDy", SerializationUtils.serializeToBase64(taskDy));
            OperationServiceHelper.executeOperate("afterexecute", "tdcs_coordinationtask",
                    new Object[] {taskDy.getLong("id")}, option);
        } catch (Exception exception) {
            LOGGER.error("CoordinationTask#afterExecute error:", exception);
        }
    }

    private void scheduledExecute(String execType) {
        CoordinationTaskDomainService coordinationTaskDomainService = new CoordinationTaskDomainService();
        CoordinationValidatorDomainService coordinationValidatorDomainService = new CoordinationValidatorDomainService();

        // 参数校验，不能为空
        if (ObjectUtils.isEmpty(taskDy)) {
            return;
        }

        Map<String, String> validationResult = coordinationValidatorDomainService.validate(taskDy, execType);
        // If the "result" entry is missing or is anything other than "true", it parses as false
        // and the task is not executed.
        boolean result = Boolean.parseBoolean(validationResult.get("result"));
        if (!result) {
            return;
        }

        // 执行任务
        coordinationTaskDomainService.execute(taskDy, execType);
        afterExecute(taskDy);
    }

    private void systemExecute(String execType) {
        CoordinationTaskDomainService coordinationTaskDomainService = new CoordinationTaskDomainService();
        CoordinationValidatorDomainService coordinationValidatorDomainService = new CoordinationValidatorDomainService();

        // 参数校验，不能为空
        if (ObjectUtils.isEmpty(coordinationMsg) || ObjectUtils.isEmpty(coordSubscriber) || taskId == 0) {
            return;
        }

        // 创建任务
        String taskStatus = CoordTaskStatusEnum.EXECUTING.getStatus();
        String execMode = HRDyObjectPropUtil.getString(coordSubscriber, "execmode");
        // With exec mode "20", the task is created in to-be-executed state and is not run here.
        // Otherwise it is created as executing, then validated and run at once.
        if ("20".equals(execMode)) {
            taskStatus = CoordTaskStatusEnum.TO_BE_EXECUTE.getStatus();
        }
        DynamicObject taskDy = coordinationTaskDomainService.createTask(coordinationMsg, coordSubscriber, taskId,
                taskStatus);
        if ("20".equals(execMode)) {
            return;
        }

        // Validation and execution use the record returned by createTask, not the constructor
        // fields.
        Map<String, String> validationResult = coordinationValidatorDomainService.validate(taskDy, execType);
        boolean result = Boolean.parseBoolean(validationResult.get("result"));
        if (!result) {
            return;
        }

        // 执行任务
        coordinationTaskDomainService.execute(taskDy, execType);
        afterExecute(taskDy);
    }
}
