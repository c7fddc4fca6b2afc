/*
 * Turns unconsumed coordination messages into tasks, then hands pending tasks to a shared thread
 * pool; it runs as a scheduled job. execute first calls createTask. For each message, createTask
 * looks up the subscribers, finds those that still lack a task, reserves one id per missing task
 * and creates each task in to-be-executed state. execute then asks the task service to deal with
 * overdue tasks and fetch the pending list, and submits each task as a CoordinationTask in
 * scheduled-execution mode. Because creation comes first, tasks made in this run already exist
 * when the pending list is read.
 */
package kd.tdc.tdcs.bussiness.task.coordination;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordSubscriberDomainService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationMsgDomainService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationTaskDomainService;
import kd.tdc.tdcs.common.constants.coordination.CoordExecuteTypeEnum;
import kd.tdc.tdcs.common.constants.coordination.CoordTaskStatusEnum;

/**
 * 任务执行定时任务
 */
public class CoordinationCornTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        CoordinationTaskDomainService coordinationTaskDomainService = new CoordinationTaskDomainService();
        CoordinationMsgDomainService coordinationMsgDomainService = new CoordinationMsgDomainService();

        // 获取尚未消费的消息
        DynamicObject[] msgList = coordinationMsgDomainService.getNotConsumedMsg();
        // 为消息创建任务，涉及到生成任务id
        if (msgList != null && msgList.length > 0) {
            createTask(msgList);
        }

        // 处理超时任务
        int overTime = 2;
        // Overdue tasks are handled before the pending list is read. The value 2 is fixed here and
        // is not taken from the job parameters in map.
        coordinationTaskDomainService.dealWithOverTimeTask(overTime);
        // 获取待执行任务
        DynamicObject[] taskList = coordinationTaskDomainService.getTaskList();
        if (taskList == null || taskList.length < 1) {
            return;
        }
        ExecutorService executorService = CoordinationTaskDomainService.EXECUTOR_SERVICE;
        for (DynamicObject taskDy : taskList) {
            // submit returns at once and its Future is discarded, so each task runs on the shared
            // pool after execute returns, and an exception inside a task never reaches this job.
            executorService.submit(new CoordinationTask(taskDy, CoordExecuteTypeEnum.SCHEDULED_EXECUTION.getType()));
        }
    }

    /**
     * For each message, creates only the tasks that are still missing, so a subscriber that
     * already has a task for the message does not get a second one.
     */
    private void createTask(DynamicObject[] msgList) {
        CoordinationTaskDomainService coordinationTaskDomainService = new CoordinationTaskDomainService();
        CoordSubscriberDomainService coordSubscriberDomainService = new CoordSubscriberDomainService();

        ORM orm = ORM.create();
        for (DynamicObject msgDy : msgList) {
            String msgSubNo = msgDy.getString("msgsubno");

            // Subscribers are looked up by the subscription number, so a message without one
            // cannot be matched and is skipped.
            if (HRStringUtils.isEmpty(msgSubNo)) {
                continue;
            }

            // 获取订阅者列表
            DynamicObject[] coordSubscriberList = coordSubscriberDomainService
                    .getCoordSubscriberList(Collections.singletonList(msgSubNo));

            if (coordSubscriberList == null || coordSubscriberList.length < 1) {
                continue;
            }

            DynamicObject[] taskDys = coordinationTaskDomainService.getTaskListBySubAndMsg(msgDy, coordSubscriberList);

            // 订阅者数量与任务数量一致时无需创建任务
            if (taskDys.length == coordSubscriberList.length) {
                continue;
            }

            // 获取没有任务的订阅者ID
            Set<Long> taskSubscriberIdSet = Arrays.stream(taskDys)
                    .map(dy -> dy.getLong("coordsubscriber")).collect(Collectors.toSet());
            Set<Long> subscriberIdSet = Arrays.stream(coordSubscriberList)
                    .map(dy -> dy.getLong("id")).collect(Collectors.toSet());
            // Example: subscribers with ids {1, 2, 3} and an existing task for subscriber 2 leave
            // {1, 3}, so two task ids are reserved.
            Set<Long> noTaskSubIdSet = subscriberIdSet.stream()
                    .filter(e -> !taskSubscriberIdSet.contains(e)).collect(Collectors.toSet());
            if (noTaskSubIdSet.size() < 1) {
                continue;
            }

            // All ids are reserved in one call and are paired with subscribers by position, in
            // coordSubscriberList order. In the example, subscriber 1 gets taskIds[0] and
            // subscriber 3 gets taskIds[1].
            long[] taskIds = getLongIds(orm, noTaskSubIdSet);
            List<DynamicObject> noTaskSubList = Arrays.stream(coordSubscriberList)
                    .filter(dy -> noTaskSubIdSet.contains(dy.getLong("id"))).collect(Collectors.toList());

            for (int i = 0; i < noTaskSubList.size(); i++) {
                coordinationTaskDomainService.createTask(msgDy, noTaskSubList.get(i), taskIds[i],
                        CoordTaskStatusEnum.TO_BE_EXECUTE.getStatus());
            }
        }
    }

    /**
     * Reserves one id per uncovered subscriber for the tdcs_coordinationtask entity through
     * ORM.genLongIds.
     */
    private long[] getLongIds(ORM orm, Set<Long> noTaskSubIdSet) {
        return orm.genLongIds("tdcs_coordinationtask", noTaskSubIdSet.size());
    }

}
