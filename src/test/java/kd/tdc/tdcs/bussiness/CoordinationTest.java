package kd.tdc.tdcs.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.application.CoordinationApplicationService;
import kd.tdc.tdcs.bussiness.application.external.GPTService;
import kd.tdc.tdcs.bussiness.application.external.MessageService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationTaskDomainService;
import kd.tdc.tdcs.bussiness.servicehelper.TDCConsumerServiceHelper;
import kd.tdc.tdcs.bussiness.servicehelper.TDCProducerServiceHelper;
import kd.tdc.tdcs.bussiness.task.coordination.CoordinationCornTask;
import kd.tdc.tdcs.bussiness.task.coordination.CoordinationTask;
import kd.tdc.tdcs.common.constants.coordination.CoordExecuteTypeEnum;
import kd.tdc.tdcs.common.constants.coordination.CoordTaskStatusEnum;
import standin.Registry;
import standin.Store;
import standin.gai.GaiService;

public class CoordinationTest extends StoreTestCase {

    private static final String TASK = "tdcs_coordinationtask";

    /** Subscribers of "N1": 11 automatic, 12 manual, both served by app "tsta". */
    private static final String SUBSCRIBERS = "'tdcs_coordsubscriber':["
        + "{'id':11,'msgsubno':'N1','execmode':'10','consumercloud':{'id':1,'number':'TST'},'consumerapp':{'id':2,'number':'TSTA'},"
        + "'consumerservice':'ConsumerService','consumermethod':'consume'},"
        + "{'id':12,'msgsubno':'N1','execmode':'20','consumercloud':{'id':1,'number':'TST'},'consumerapp':{'id':2,'number':'TSTA'},"
        + "'consumerservice':'ConsumerService','consumermethod':'consume'}]";

    /** Consumer service of another application: reports success and calls back. */
    public static class ConsumerService {
        static final List<Map<String, Object>> RECEIVED = new CopyOnWriteArrayList<>();

        public void consume(DynamicObject coordinationMsg, Map<String, Object> map) {
            RECEIVED.add(new HashMap<>(map));
            map.put("taskStatus", CoordTaskStatusEnum.SUCCESS.getStatus());
            map.put("taskInfo", "done " + coordinationMsg.getString("number"));
            TDCConsumerServiceHelper.callBackResult(coordinationMsg, map);
        }
    }

    @Before
    public void resetCoordination() {
        Registry.register("tsta", name -> new ConsumerService());
        ConsumerService.RECEIVED.clear();
        OperationServiceHelper.EXECUTED.clear();
        MessageCenterServiceHelper.MESSAGES.clear();
        MessageCenterServiceHelper.RETRACTED.clear();
        GaiService.CALLS.clear();
    }

    private static void awaitTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) CoordinationTaskDomainService.EXECUTOR_SERVICE;
        for (int i = 0; i < 1000 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
            Thread.sleep(10);
        }
    }

    private static DynamicObject taskOf(long msgId, long subId) {
        DynamicObject[] tasks = rows(TASK, new QFilter("coordinationmsg", "=", msgId), new QFilter("coordsubscriber", "=", subId));
        assertEquals(1, tasks.length);
        return tasks[0];
    }

    /** A task made by the module's own createTask, then given a retry count and a start some hours ago. */
    private static long task(long msgId, long subId, String status, int retry, int hoursAgo) {
        DynamicObject t = new CoordinationTaskDomainService().createTask(row("tdcs_coordinationmsg", msgId),
            row("tdcs_coordsubscriber", subId), Store.newId(), status);
        t.set("retrycount", retry);
        t.set("startdate", new Date(System.currentTimeMillis() - hoursAgo * 3600_000L));
        new HRBaseServiceHelper(TASK).saveOne(t);
        return t.getLong("id");
    }

    private static int logCount(long taskId) {
        return rows("tdcs_coordtasklog", new QFilter("task", "=", taskId)).length;
    }

    @Test
    public void publishedEventRunsTheAutomaticSubscriberAndLeavesTheManualOneWaiting() throws Exception {
        seed("{" + SUBSCRIBERS + ",'tdcs_coordpublisher':[{'id':21,'msgpubno':'N1','actioncloud':{'id':31,'number':'TDC'},"
            + "'actionapp':{'id':32,'number':'TDCS'}}]}");
        Map<String, Object> action = new HashMap<>();
        action.put("msgNumber", "EV-1");
        action.put("msgTitle", "任职变更");
        action.put("msgPubNo", "N1");
        TDCProducerServiceHelper.publishEvent(action);
        awaitTasks();

        DynamicObject[] msgs = rows("tdcs_coordinationmsg");
        assertEquals(1, msgs.length);
        assertEquals("N1", msgs[0].getString("msgsubno"));
        assertEquals("31", msgs[0].getString("msgcloud"));
        long msgId = msgs[0].getLong("id");
        DynamicObject auto = taskOf(msgId, 11);
        assertEquals("C", auto.getString("taskstatus"));
        assertEquals("done EV-1", auto.getString("taskexecinfo"));
        assertNotNull(auto.getDate("enddate"));
        assertEquals("32", auto.getString("bizappid"));
        assertEquals("任职变更", auto.getString("name"));
        assertEquals("A", taskOf(msgId, 12).getString("taskstatus"));
        assertEquals(1, ConsumerService.RECEIVED.size());
        assertEquals(auto.getLong("id"), ConsumerService.RECEIVED.get(0).get("taskId"));
        assertEquals(CoordExecuteTypeEnum.SYSTEM_EXECUTION.getType(), ConsumerService.RECEIVED.get(0).get("execType"));
        assertEquals(Collections.singletonList("afterexecute tdcs_coordinationtask [" + auto.getLong("id") + "]"),
            OperationServiceHelper.EXECUTED);
        assertEquals(1, logCount(auto.getLong("id")));
    }

    @Test
    public void hrCrossDomainMessageIsSavedOnceAndFannedOut() throws Exception {
        seed("{'tdcs_coordsubscriber':[{'id':13,'msgsubno':'N2','execmode':'20'}]}");
        DynamicObject log = new DynamicObject("hrcs_coordlog");
        log.set("id", 900L);
        log.set("number", "HR-1");
        log.set("name", "入职");
        log.set("msgsubno", "N2");
        log.set("msgstatus", "A");
        log.set("msgcenterboid", 7001L);
        DynamicObject app = new DynamicObject("bos_devportal_bizapp");
        app.set("id", 41L);
        log.set("msgapp", app);
        log.set("remark", "not a message field");
        assertFalse((Boolean) invoke("isCoordinationMsgExists", 7001L));

        DynamicObject msg = (DynamicObject) invoke("saveHRBizCoordinationMsg", log);
        assertNotEquals(900L, msg.getLong("id"));
        DynamicObject saved = row("tdcs_coordinationmsg", msg.getLong("id"));
        assertEquals("B", saved.getString("msgstatus"));
        assertEquals("HR-1", saved.getString("number"));
        assertFalse(saved.containsProperty("remark"));
        assertTrue((Boolean) invoke("isCoordinationMsgExists", 7001L));
        assertFalse((Boolean) invoke("isCoordinationMsgExists", 7002L));

        invoke("createCoordinationTasks", msg);
        awaitTasks();
        DynamicObject task = taskOf(msg.getLong("id"), 13);
        assertEquals("A", task.getString("taskstatus"));
        assertEquals("41", task.getString("bizappid"));
        assertEquals("HR-1", task.getString("businesstag"));
    }

    private static Object invoke(String method, Object... args) {
        return call("CoordinationApplicationService", method, args);
    }

    @Test
    public void callBackWritesResultAndLogAndMarksMessageConsumedOnceEverySubscriberHasATask() {
        seed("{" + SUBSCRIBERS + ",'tdcs_coordinationmsg':[{'id':500,'number':'EV-5','msgsubno':'N1','msgstatus':'B'}]}");
        long first = task(500, 11, "B", 0, 0);
        DynamicObject msg = row("tdcs_coordinationmsg", 500);
        Date start = new Date(System.currentTimeMillis() - 60_000L);
        Map<String, Object> result = new HashMap<>();
        result.put("taskId", first);
        result.put("execType", "1");
        result.put("startDate", start);
        result.put("taskStatus", "C");
        result.put("taskInfo", "ok");
        TDCConsumerServiceHelper.callBackResult(msg, result);
        DynamicObject done = row(TASK, first);
        assertEquals("C", done.getString("taskstatus"));
        assertEquals(start, done.getDate("startdate"));
        assertNotNull(done.getDate("enddate"));
        assertEquals("ok", done.getString("taskexecinfo"));
        assertEquals(1, logCount(first));
        assertEquals("B", row("tdcs_coordinationmsg", 500).getString("msgstatus"));

        // without a status nothing is written; a task id of 0 only re-checks the message
        result.put("taskStatus", null);
        result.put("taskInfo", "ignored");
        TDCConsumerServiceHelper.callBackResult(msg, result);
        assertEquals("ok", row(TASK, first).getString("taskexecinfo"));
        assertEquals(1, logCount(first));
        task(500, 12, "A", 0, 0);
        result.put("taskId", 0L);
        TDCConsumerServiceHelper.callBackResult(msg, result);
        assertEquals("A", row("tdcs_coordinationmsg", 500).getString("msgstatus"));
        assertEquals(1, rows("tdcs_coordtasklog").length);
    }

    @Test
    public void sweepCreatesMissingTasksTimesOutHungOnesAndRetriesBelowTheLimit() throws Exception {
        seed("{" + SUBSCRIBERS + ",'tdcs_coordinationmsg':[{'id':500,'number':'EV-5','msgsubno':'N1','msgstatus':'B'},"
            + "{'id':501,'number':'EV-6','msgsubno':'N1','msgstatus':'A'}]}");
        long waiting = task(500, 12, "A", 0, 0);
        long hung = task(501, 12, "B", 0, 3);
        long running = task(501, 11, "B", 0, 1);
        long retried = task(501, 11, "D", 2, 5);
        long atLimit = task(501, 11, "D", 3, 5);
        JobInfo job = new JobInfo();
        job.setTaskClassname(CoordinationCornTask.class.getName());
        JobClient.dispatch(job);
        awaitTasks();

        DynamicObject created = taskOf(500, 11);
        assertEquals("C", created.getString("taskstatus"));
        assertEquals(1, created.getInt("retrycount"));
        assertEquals("A", row("tdcs_coordinationmsg", 500).getString("msgstatus"));
        assertEquals("A", row(TASK, waiting).getString("taskstatus"));
        DynamicObject timedOut = row(TASK, hung);
        assertEquals("D", timedOut.getString("taskstatus"));
        assertEquals("任务执行超过2小时，执行失败。", timedOut.getString("taskexecinfo"));
        assertNotNull(timedOut.getDate("enddate"));
        DynamicObject[] timeoutLog = rows("tdcs_coordtasklog", new QFilter("task", "=", hung));
        assertEquals(1, timeoutLog.length);
        assertEquals(CoordExecuteTypeEnum.SCHEDULED_EXECUTION.getType(), timeoutLog[0].getString("exectype"));
        assertEquals("B", row(TASK, running).getString("taskstatus"));
        assertEquals("C", row(TASK, retried).getString("taskstatus"));
        assertEquals(3, row(TASK, retried).getInt("retrycount"));
        assertEquals("D", row(TASK, atLimit).getString("taskstatus"));
        assertEquals(3, row(TASK, atLimit).getInt("retrycount"));
        assertEquals(2, ConsumerService.RECEIVED.size());
    }

    @Test
    public void manualRunStatusChangeAndLogByTaskNumber() {
        seed("{" + SUBSCRIBERS + ",'tdcs_coordinationmsg':[{'id':500,'number':'EV-5','msgsubno':'N1','msgstatus':'B'}]}");
        long manual = task(500, 12, "A", 0, 0);
        long other = task(500, 11, "D", 0, 0);
        CoordinationTaskDomainService taskService = new CoordinationTaskDomainService();
        new CoordinationTask(taskService.getTaskListByIds(Collections.singletonList(manual))[0],
            CoordExecuteTypeEnum.MANUAL_EXECUTION.getType()).run();
        DynamicObject done = row(TASK, manual);
        assertEquals("C", done.getString("taskstatus"));
        assertEquals(1, done.getInt("retrycount"));
        assertEquals("done EV-5", done.getString("taskexecinfo"));
        assertEquals(Collections.singletonList("afterexecute tdcs_coordinationtask [" + manual + "]"), OperationServiceHelper.EXECUTED);

        CoordinationApplicationService service = new CoordinationApplicationService();
        service.updateTaskStatus(taskService.getTaskListByIds(Arrays.asList(manual, other)), "E", new LocaleString("无需执行"));
        DynamicObject changed = row(TASK, manual);
        assertEquals("E", changed.getString("taskstatus"));
        assertEquals("无需执行", changed.getString("taskexecinfo"));
        assertEquals(done.getDate("enddate"), changed.getDate("enddate"));
        assertEquals("E", row(TASK, other).getString("taskstatus"));

        DynamicObject[] logs = service.queryLogByTaskNumber(String.valueOf(manual));
        assertEquals(1, logs.length);
        assertEquals("C", logs[0].getString("taskstatus"));
        assertEquals(CoordExecuteTypeEnum.MANUAL_EXECUTION.getType(), logs[0].getString("exectype"));
        assertEquals("trace-1", logs[0].getString("traceid"));
    }

    @Test
    public void subscribeAndUnsubscribeBySubscriptionNumber() {
        seed("{'tdcs_coordpublisher':[{'id':21,'msgpubno':'N1','ispublish':false},{'id':22,'msgpubno':'N2','ispublish':false},"
            + "{'id':23,'msgpubno':'N3','ispublish':true}],'tdcs_coordsubscriber':[{'id':11,'msgsubno':'N1'},"
            + "{'id':12,'msgsubno':'N1'},{'id':13,'msgsubno':'N2'}]}");
        CoordinationApplicationService service = new CoordinationApplicationService();
        service.subscribeInDomainCoordMsg(Arrays.asList("N1", "N2"));
        assertTrue(row("tdcs_coordpublisher", 21).getBoolean("ispublish"));
        assertTrue(row("tdcs_coordpublisher", 22).getBoolean("ispublish"));
        // N1 keeps its other subscriber, N3 has none: only N2 is unpublished
        service.unsubscribeInDomainCoordMsg(Arrays.asList("N1", "N2", "N3"));
        assertTrue(row("tdcs_coordpublisher", 21).getBoolean("ispublish"));
        assertFalse(row("tdcs_coordpublisher", 22).getBoolean("ispublish"));
        assertTrue(row("tdcs_coordpublisher", 23).getBoolean("ispublish"));
    }

    private static Map.Entry<Long, MessageInfo> message(long bizDataId) {
        return MessageCenterServiceHelper.MESSAGES.entrySet().stream()
            .filter(e -> e.getValue().getBizDataId() == bizDataId).findFirst().orElse(null);
    }

    @Test
    public void messagesReachTheMessageCentreAndCanBeRetractedAndDeleted() {
        seed("{'hrpi_employee':[{'id':81,'person':{'id':71}},{'id':82,'person':{'id':72}}],"
            + "'hrpi_personuserrel':[{'id':83,'person':71,'user':91},{'id':84,'person':72,'user':92}]}");
        MessageService service = new MessageService();
        service.sendTemplateMessageWithPersonId(1001L, 71L, "tdcs_talentfile", "tpl_1");
        service.sendTemplateMessageNoBtn(1002L, Arrays.asList(91L, 92L), "tdcs_talentfile", "tpl_2");
        service.sendTemplateMessageWithPersonId(1003L, 73L, "tdcs_talentfile", "tpl_1");

        Map.Entry<Long, MessageInfo> toPerson = message(1001L);
        assertEquals(Collections.singletonList(91L), toPerson.getValue().getUserIds());
        assertEquals("http://localhost:8080/ierp/index.html?formId=tdcs_talentfile&formPkId=1001", toPerson.getValue().getContentUrl());
        assertEquals("tpl_1", toPerson.getValue().getTemplateNumber());
        assertEquals(Long.valueOf(1L), toPerson.getValue().getSenderId());
        Map.Entry<Long, MessageInfo> noButton = message(1002L);
        assertNull(noButton.getValue().getContentUrl());
        assertEquals(Arrays.asList(91L, 92L), noButton.getValue().getUserIds());
        // a person without a user gets nothing, and the sender does not fail
        assertNull(message(1003L));

        MessageService.retractMessage(toPerson.getKey());
        assertEquals(Collections.singleton(toPerson.getKey()), MessageCenterServiceHelper.RETRACTED);
        service.deleteMessage(noButton.getKey());
        assertNull(message(1002L));
        assertNotNull(message(1001L));
    }

    @Test
    public void aiSideBarCallsReachTheAssistant() {
        Map<String, Object> params = new HashMap<>();
        params.put("talent", 7);
        GPTService service = new GPTService();
        service.openAssistantStartProcess("root-1", 55L, params);
        service.startProcess("root-1", 55L, params);

        assertEquals(2, GaiService.CALLS.size());
        assertEquals(Arrays.asList("sideBarInit", "root-1"), GaiService.CALLS.get(0).subList(0, 2));
        JSONObject json = JSON.parseObject((String) GaiService.CALLS.get(0).get(2));
        assertTrue(json.getBoolean("switchSide"));
        assertTrue(json.getBoolean("lockSide"));
        assertEquals(55L, json.getLongValue("startProcessId"));
        assertEquals("start", json.getString("userInput"));
        assertEquals(7, json.getJSONObject("startParams").getIntValue("talent"));
        assertEquals(Arrays.asList("startProcessInSideBar", 55L, "root-1", params, "start"), GaiService.CALLS.get(1));
    }

    @Test
    public void failedDispatchGroupOrderAndBlankSubscriptionNumber() throws Exception {
        seed("{'tdcs_coordsubscriber':[{'id':14,'msgsubno':'N4','execmode':'10','consumercloud':{'id':1,'number':'X'},"
            + "'consumerapp':{'id':3,'number':'NOWHERE'},'consumerservice':'ConsumerService','consumermethod':'consume'}],"
            + "'tdcs_coordinationmsg':[{'id':510,'number':'EV-10','msgsubno':'N4','msgstatus':'B'},{'id':511,'number':'EV-11','msgstatus':'B'}]}");
        CoordinationApplicationService service = new CoordinationApplicationService();
        // an unreachable consumer fails the task with the dispatcher's message, logged, and the after-operation still runs
        service.createCoordinationTasks(row("tdcs_coordinationmsg", 510));
        awaitTasks();
        DynamicObject failed = taskOf(510, 14);
        assertEquals("D", failed.getString("taskstatus"));
        assertEquals("service nowhere/ConsumerService is unreachable", failed.getString("taskexecinfo"));
        assertEquals(1, logCount(failed.getLong("id")));
        assertEquals(1, OperationServiceHelper.EXECUTED.size());
        // no subscription number: no task
        service.createCoordinationTasks(row("tdcs_coordinationmsg", 511));
        awaitTasks();
        assertEquals(1, rows(TASK).length);
    }

    @Test
    public void laterTaskOfAGroupWaitsForTheEarlierOne() {
        seed("{" + SUBSCRIBERS + ",'tdcs_coordinationmsg':[{'id':520,'number':'G-1','msgsubno':'N1','groupnum':'G','groupseq':'1'},"
            + "{'id':521,'number':'G-2','msgsubno':'N1','groupnum':'G','groupseq':'2'}]}");
        long earlier = task(520, 11, "D", 1, 0);
        long later = task(521, 11, "A", 0, 0);
        CoordinationTaskDomainService taskService = new CoordinationTaskDomainService();
        String scheduled = CoordExecuteTypeEnum.SCHEDULED_EXECUTION.getType();
        new CoordinationTask(taskService.getTaskListByIds(Collections.singletonList(later))[0], scheduled).run();
        assertEquals("A", row(TASK, later).getString("taskstatus"));
        assertTrue(ConsumerService.RECEIVED.isEmpty());

        new CoordinationTask(taskService.getTaskListByIds(Collections.singletonList(earlier))[0], scheduled).run();
        new CoordinationTask(taskService.getTaskListByIds(Collections.singletonList(later))[0], scheduled).run();
        assertEquals("C", row(TASK, earlier).getString("taskstatus"));
        assertEquals("C", row(TASK, later).getString("taskstatus"));
        assertEquals(Arrays.asList(earlier, later), Arrays.asList(ConsumerService.RECEIVED.get(0).get("taskId"),
            ConsumerService.RECEIVED.get(1).get("taskId")));
    }
}
