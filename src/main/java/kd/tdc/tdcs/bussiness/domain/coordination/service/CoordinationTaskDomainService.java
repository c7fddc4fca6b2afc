/*
 * Creates, runs and tracks coordination tasks, each tying one coordination message to one
 * subscriber in the tdcs_coordinationtask entity. batchCreateTask hands each subscriber to a
 * CoordinationTask on a shared thread pool, with ids reserved up front; createTask persists a
 * single task row. execute calls the subscriber's configured cloud, app, service and method,
 * passing the message and a result map. Results come back through callBackResult, which also marks
 * the message once every subscriber has a task. getTaskList feeds retries, dealWithOverTimeTask
 * fails stalled tasks, and updateTaskStatus bulk-writes outcomes.
 */
package kd.tdc.tdcs.bussiness.domain.coordination.service;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.CoordinationApplicationService;
import kd.tdc.tdcs.bussiness.task.coordination.CoordinationTask;
import kd.tdc.tdcs.common.constants.coordination.CoordExecuteTypeEnum;
import kd.tdc.tdcs.common.constants.coordination.CoordTaskStatusEnum;
import kd.tdc.tdcs.common.constants.coordination.CoordinationConstants;
import kd.tdc.tdcs.common.util.CommonUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Holds no per-instance state except the fixed field list, so instances are interchangeable; the
 * repository and executor are static and shared by every caller.
 */
public class CoordinationTaskDomainService {


    private static final Log LOGGER = LogFactory.getLog(CoordinationTaskDomainService.class);

    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("tdcs_coordinationtask");

    /**
     * Static, so every instance and every batch shares the same pool; submitted tasks queue here
     * rather than running on the caller's thread.
     */
    public static final ExecutorService EXECUTOR_SERVICE = ThreadPools.newExecutorService(CoordinationApplicationService.class.getName(), 10);

    /**
     * Projection used by getTaskList, getTaskListByIds and dealWithOverTimeTask; objects they
     * return carry only these fields.
     */
    private final String selectFields = "id , groupnum , groupseq , coordsubscriber , retrycount , taskstatus , coordinationmsg , status , enable,startdate,enddate,description,taskexecinfo";


    /**
     * 根据协同消息、协同订阅创建协同任务
     *
     * @param coordinationMsg     协同消息对象
     * @param coordSubscriberList 协同订阅对象
     */
    public void batchCreateTask(DynamicObject coordinationMsg, DynamicObject[] coordSubscriberList) {
        // Ids are reserved in one call so that each submitted task already knows its id before it
        // runs; ids[i] pairs with coordSubscriberList[i].
        ORM orm = ORM.create();
        long[] ids = orm.genLongIds(REPOSITORY.getEntityName(), coordSubscriberList.length);
        for (int i = 0; i < coordSubscriberList.length; i++) {
            // Submission is fire-and-forget: the returned futures are dropped, so this method
            // returns before any task runs and never sees their outcome or exceptions.
            EXECUTOR_SERVICE.submit(new CoordinationTask(coordinationMsg, coordSubscriberList[i], ids[i],
                    CoordExecuteTypeEnum.SYSTEM_EXECUTION.getType()));
        }

    }


    /**
     * 根据协同消息，协同订阅创建单个任务
     *
     * @param coordinationMsg  协同消息对象
     * @param coordSubscriber  协同订阅对象
     * @param id               任务ID
     * @param taskStatus       任务状态
     */
    public DynamicObject createTask(DynamicObject coordinationMsg, DynamicObject coordSubscriber, Long id, String taskStatus) {
        DynamicObject taskDy = REPOSITORY.generateEmptyDynamicObject();
        // The same reserved id fills id, masterid and number, so one value identifies the row in
        // all three fields.
        taskDy.set("id", id);
        taskDy.set("masterid", id);
        taskDy.set("number", id);
        taskDy.set("name", coordinationMsg.getString("name"));
        taskDy.set("batchno", "");
        // msgapp may arrive as a loaded object or as a raw id string; for any other type,
        // including null, bizappid is left unset. The msgcloud branch below follows the same rule.
        if (coordinationMsg.get("msgapp") instanceof DynamicObject) {
            taskDy.set("bizappid", coordinationMsg.getDynamicObject("msgapp").getString("id"));
        } else if (coordinationMsg.get("msgapp") instanceof String) {
            taskDy.set("bizappid", coordinationMsg.getString("msgapp"));
        }
        if (coordinationMsg.get("msgcloud") instanceof DynamicObject) {
            taskDy.set("bizcloud", coordinationMsg.getDynamicObject("msgcloud").getString("id"));
        } else if (coordinationMsg.get("msgcloud") instanceof String) {
            taskDy.set("bizcloud", coordinationMsg.getString("msgcloud"));
        }
        taskDy.set("businesstag", coordinationMsg.getString("number"));
        // groupnum and groupseq are copied only when non-empty, so blank values leave the row's
        // defaults in place.
        if (ObjectUtils.isNotEmpty(coordinationMsg.getString("groupnum"))) {
            taskDy.set("groupnum", coordinationMsg.getString("groupnum"));
        }
        if (ObjectUtils.isNotEmpty(coordinationMsg.getString("groupseq"))) {
            taskDy.set("groupseq", coordinationMsg.getString("groupseq"));
        }
        taskDy.set("coordsubscriber", coordSubscriber);
        // A blank taskStatus falls back to EXECUTING, so callers that pass null or "" get a task
        // that counts as already running.
        if (HRStringUtils.isNotEmpty(taskStatus)) {
            taskDy.set("taskstatus", taskStatus);
        } else {
            taskDy.set("taskstatus", CoordTaskStatusEnum.EXECUTING.getStatus());
        }
        taskDy.set("startdate", new Date());
        taskDy.set("coordinationmsg", coordinationMsg);
        HRBaseUtils.setSysField(taskDy);
        // enable "1" and status "C" are the same values getTaskList and dealWithOverTimeTask
        // filter on, so a row saved without them would never be picked up for retry or timeout.
        taskDy.set("enable", "1");
        taskDy.set("status", "C");

        // Saved immediately, so the row exists before execute runs and before isExistsTask counts
        // tasks for the message.
        REPOSITORY.saveOne(taskDy);
        return taskDy;
    }


    /**
     * 执行任务
     *
     * @param taskDy   协同任务对象
     * @param execType 执行类型
     */
    public void execute(DynamicObject taskDy, String execType) {
        DynamicObject coordSubscriber = taskDy.getDynamicObject("coordsubscriber");
        DynamicObject coordinationMsg = taskDy.getDynamicObject("coordinationmsg");
        String appId = coordSubscriber.getString("consumerapp.number");
        String cloudId = coordSubscriber.getString("consumercloud.number");
        String serviceName = coordSubscriber.getString("consumerservice");
        String methodName = coordSubscriber.getString("consumermethod");

        Date startDate = new Date();
        // The map carries taskId, execType and startDate to the business service and, on failure,
        // to callBackResult, which reads these same keys.
        Map<String, Object> map = new HashMap<>(3);
        map.put("taskId", taskDy.getLong("id"));
        map.put("execType", execType);
        map.put("startDate", startDate);

        // 非系统执行时，任务状态变为执行中并累加重试次数
        DynamicObject taskDyfromDB = REPOSITORY.queryOne(taskDy.getLong("id"));
        if (!HRStringUtils.equals(execType, CoordExecuteTypeEnum.SYSTEM_EXECUTION.getType())) {
            taskDyfromDB.set("startdate", startDate);
            taskDyfromDB.set("taskstatus", CoordTaskStatusEnum.EXECUTING.getStatus());
            // The new count is taken from the passed-in task, not the reloaded one; with
            // retrycount 2 the stored value becomes 3, and getTaskList stops returning the task
            // once it reaches RETRY_TIME.
            int retryCount = taskDy.getInt("retrycount");
            taskDyfromDB.set("retrycount", retryCount + 1);
            REPOSITORY.saveOne(taskDyfromDB);
        }

        try {
            // Cloud and app numbers are lower-cased before dispatch; a subscriber without a
            // consumer cloud or app makes toLowerCase fail, which lands in the catch below.
            DispatchServiceHelper.invokeBizService(cloudId.toLowerCase(), appId.toLowerCase(), serviceName,
                    methodName, new Object[]{coordinationMsg, map});
            LOGGER.info("cloudId:{},appId:{},serviceName:{},methodName:{},coordinationMsg:{},map:{}",
                    cloudId, appId, serviceName, methodName, coordinationMsg, map);
        } catch (Exception e) {
            // Any exception from the dispatch is turned into a FALSE result and recorded through
            // the same callback path a successful business call would use. On success this method
            // writes no outcome itself.
            map.put("taskStatus", CoordTaskStatusEnum.FALSE.getStatus());
            map.put("taskInfo", e.getMessage());
            callBackResult(coordinationMsg, map);
            LOGGER.error("CoordinationTaskDomainService.excute() excute error , errorInfo = {}", e.getMessage(), e);
        }
    }


    /**
     * 业务系统执行完成后回调结果
     *
     * @param coordinationMsg 协同消息对象
     * @param resultMap       执行结果
     */
    public void callBackResult(DynamicObject coordinationMsg, Map<String, Object> resultMap) {
        CoordTaskLogDomainService coordTaskLogDomainService = new CoordTaskLogDomainService();
        // Runs before the taskId and existence checks, so the message status is re-evaluated even
        // when the task itself is not updated.
        callBackMsg(coordinationMsg);
        Long taskId = (Long) resultMap.get("taskId");
        Object taskInfo = resultMap.get("taskInfo");
        String execType = (String) resultMap.get("execType");
        String taskStatus = (String) resultMap.get("taskStatus");
        Date startDate = (Date) resultMap.get("startDate");
        // A taskId of 0 means there is no task row to update; only the message check above has
        // effect.
        if (taskId == 0) {
            return;
        }
        DynamicObject taskDy = REPOSITORY.queryOne(taskId);
        if (HRObjectUtils.isEmpty(taskDy)) {
            return;
        }

        // Without a taskStatus in the map nothing is written or logged, so a callback that reports
        // only info leaves the task unchanged.
        if (HRStringUtils.isNotEmpty(taskStatus)) {
            taskDy.set("taskstatus", taskStatus);
            taskDy.set("startdate", startDate);
            taskDy.set("enddate", new Date());
            taskDy.set("taskexecinfo", taskInfo);
            REPOSITORY.saveOne(taskDy);
            // Logged after the save, using the execType from the map, so each reported outcome
            // gets one log entry.
            coordTaskLogDomainService.log(taskDy, execType, taskInfo);
        }
    }


    /**
     * 业务系统执行完成后回写消息状态
     *
     * @param coordinationMsg 协同消息对象
     */
    private void callBackMsg(DynamicObject coordinationMsg) {
        CoordinationMsgDomainService coordinationMsgDomainService = new CoordinationMsgDomainService();
        CoordSubscriberDomainService coordSubscriberDomainService = new CoordSubscriberDomainService();
        // Once the message is consumed no further checks are made, so repeated callbacks do not
        // rewrite its status.
        boolean isMsgConsumed = coordinationMsgDomainService.isMsgConsumed(coordinationMsg.getLong("id"));
        if (isMsgConsumed) {
            return;
        }
        String msgSubNo = coordinationMsg.getString("msgsubno");
        if (HRStringUtils.isEmpty(msgSubNo)) {
            return;
        }
        // Subscribers are looked up by the message's msgsubno; with none found the message status
        // is left as is.
        DynamicObject[] coordSubscriberList = coordSubscriberDomainService.getCoordSubscriberList(Collections.singletonList(msgSubNo));
        if (coordSubscriberList == null || coordSubscriberList.length < 1) {
            return;
        }
        boolean existsTask = isExistsTask(coordinationMsg, coordSubscriberList);
        if (existsTask) {
            // Writes "A" only when every subscriber found has a task for this message.
            coordinationMsgDomainService.writeMsgStatus(coordinationMsg.getLong("id"), "A");
        }
    }


    /**
     * 判断是否所有协同订阅都已生成协同任务
     *
     * @param coordinationMsg     协同消息对象
     * @param coordSubscriberList 协同订阅对象
     * @return 是否所有协同订阅都已存在对应的协同任务
     */
    private boolean isExistsTask(DynamicObject coordinationMsg, DynamicObject[] coordSubscriberList) {
        // Duplicate subscriber ids collapse in the set, so the comparison below counts distinct
        // subscribers. With three subscribers and three tasks for the message the result is true;
        // with two tasks it is false.
        Set<Long> coordSubscriberIds = Arrays.stream(coordSubscriberList).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        QFilter msgIdFilter = new QFilter("coordinationmsg", "=", coordinationMsg.getLong("id"));
        QFilter subScriberFilter = new QFilter("coordsubscriber", "in", coordSubscriberIds);
        DynamicObject[] taskDys = REPOSITORY.queryOriginalArray("id", new QFilter[]{msgIdFilter, subScriberFilter});
        return taskDys.length == coordSubscriberIds.size();
    }


    /**
     * 获取待执行和执行失败的协同任务列表
     *
     * @return 已启用且满足条件的协同任务列表
     */
    public DynamicObject[] getTaskList() {
        // Both tasks waiting to run and failed tasks are candidates, limited below to subscribers
        // with execmode "10".
        Set<String> taskStatusSet = Stream.of(CoordTaskStatusEnum.TO_BE_EXECUTE.getStatus(), CoordTaskStatusEnum.FALSE.getStatus()).collect(Collectors.toSet());

        QFilter execModeFilter = new QFilter("coordsubscriber.execmode", "=", "10");
        QFilter taskStatusFilter = new QFilter("taskstatus", "in", taskStatusSet);
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Tasks whose retry count has reached RETRY_TIME are excluded, which caps how often a
        // failed task is retried.
        QFilter retryCountFilter = new QFilter("retrycount", "<", CoordinationConstants.RETRY_TIME);

        return REPOSITORY.query(selectFields, new QFilter[]{execModeFilter, taskStatusFilter, statusFilter, enableFilter
                , retryCountFilter});
    }

    /**
     * 根据id字段列表将对应的任务查询出来
     *
     * @param ids 协同任务ID列表
     * @return 协同任务对象
     */
    public DynamicObject[] getTaskListByIds(List<Long> ids) {
        // Any id not found is simply absent from the result, so the array can be shorter than the
        // list.
        QFilter idFilter = new QFilter("id", "in", ids);
        return REPOSITORY.query(selectFields, new QFilter[]{idFilter});
    }


    /**
     * 根据协同消息、协同订阅获取协同任务
     *
     * @param coordinationMsg     协同消息对象
     * @param coordSubscriberList 协同订阅对象
     * @return 协同任务对象
     */
    public DynamicObject[] getTaskListBySubAndMsg(DynamicObject coordinationMsg, DynamicObject[] coordSubscriberList) {
        Set<Long> coordSubscriberIds = Arrays.stream(coordSubscriberList).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        QFilter msgIdFilter = new QFilter("coordinationmsg", "=", coordinationMsg.getLong("id"));
        QFilter subScriberFilter = new QFilter("coordsubscriber", "in", coordSubscriberIds);
        // Loads only id and coordsubscriber, enough to match existing tasks to subscribers without
        // reading full rows.
        return REPOSITORY.queryOriginalArray("id,coordsubscriber", new QFilter[]{msgIdFilter, subScriberFilter});

    }

    /**
     * 处理超时任务
     *
     * @param hour 超时时间（小时）
     */
    public void dealWithOverTimeTask(int hour) {
        CoordTaskLogDomainService coordTaskLogDomainService = new CoordTaskLogDomainService();
        Date currentTime = new Date();

        // 计算hour小时之前的时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        // Subtracts whole hours from now. With hour 2 and now 14:00 the cutoff is 12:00, so
        // executing tasks started before 12:00 are failed.
        calendar.add(Calendar.HOUR_OF_DAY, -hour);
        Date cutoffTime = calendar.getTime();
        // 过滤条件
        QFilter taskStatusFilter = new QFilter("taskstatus", "=", CoordTaskStatusEnum.EXECUTING.getStatus());
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter timeFilter = new QFilter("startdate", "<", cutoffTime);

        DynamicObject[] taskObjs = REPOSITORY.query(selectFields, new QFilter[]{taskStatusFilter,
                statusFilter, enableFilter, timeFilter});
        // Each task is logged as a scheduled execution before the batch save; with no matching
        // tasks the loop and save have nothing to do.
        for (DynamicObject taskObj : taskObjs) {
            taskObj.set("taskstatus", CoordTaskStatusEnum.FALSE.getStatus());
            taskObj.set("enddate", currentTime);
            LocaleString taskInfo = CommonUtils.getLocaleString("任务执行超过%1$s小时，执行失败。", "CoordinationTaskDomainService_0",
                    "tdc-tdcs-business", hour);
            taskObj.set("taskexecinfo", taskInfo);
            coordTaskLogDomainService.log(taskObj, CoordExecuteTypeEnum.SCHEDULED_EXECUTION.getType(), taskInfo);
        }
        // All changed tasks are saved in one call after the loop, so each status, end date and
        // message is written together.
        REPOSITORY.save(taskObjs);
    }


    /**
     * 维护协同任务的执行结果
     *
     * @param taskDys          协同任务对象
     * @param updateTaskStatus 更新后的任务状态
     * @param logStr           执行信息
     */
    public void updateTaskStatus(DynamicObject[] taskDys, String updateTaskStatus, LocaleString logStr) {
        // Every task receives the same status and message object; enddate and retrycount are left
        // untouched.
        Arrays.stream(taskDys).forEach(p -> {
            p.set("taskstatus", updateTaskStatus);
            p.set("taskexecinfo", logStr);
        });
        REPOSITORY.save(taskDys);
    }

}
