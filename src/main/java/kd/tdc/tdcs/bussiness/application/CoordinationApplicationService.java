/*
 * Application-layer facade over the coordination domain services. Each public method creates fresh
 * domain service objects and delegates to them, and no state is shared between calls. A
 * coordination message is saved either from a log entity or from a field map.
 * createCoordinationTasks then finds the subscriber configuration for the message's subscription
 * number and passes the message and subscribers to batch task creation. Finished tasks report back
 * through callBackResult and status updates. Publishing and unpublishing work by subscription
 * number, and unpublishing only drops numbers held by exactly one subscriber record.
 */
package kd.tdc.tdcs.bussiness.application;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordPublisherDomainService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordSubscriberDomainService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordTaskLogDomainService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationMsgDomainService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationTaskDomainService;

/**
 * description: 统一消息协同中心应用服务
 */
public class CoordinationApplicationService {
    /** 日志 */
    private static final Log LOGGER = LogFactory.getLog(CoordinationApplicationService.class);

    /**
     * 根据消息中心单据id判断是否有对应的协同消息
     * @param msgCenterBoId 消息中心单据id
     * @return true-有；false-无；
     */
    public boolean isCoordinationMsgExists(Long msgCenterBoId){
        // A new domain service is built on every call rather than held in a field, so concurrent
        // callers never share a service instance through this class.
        CoordinationMsgDomainService coordinationMsgDomainService = new CoordinationMsgDomainService();
        return coordinationMsgDomainService.isMsgExists(msgCenterBoId);
    }

    /**
     * 依据发布编号查询对应的协同发布实体，仅返回匹配的第一条数据。
     * @param msgNo 发布编号
     *
     * @return 单据体
     */
    public DynamicObject queryCoordPublisher(String msgNo) {
        CoordPublisherDomainService coordPublisherDomainService = new CoordPublisherDomainService();
        return coordPublisherDomainService.queryOneCoordPublisher(msgNo);
    }

    /**
     * 依据参数中的协同日志实体，在消息中心生成一条对应的协同消息。
     * @param coordinationLog 日志
     * @return 保存后的协同消息实体
     */
    public DynamicObject saveHRBizCoordinationMsg(DynamicObject coordinationLog) {
        CoordinationMsgDomainService coordinationMsgDomainService = new CoordinationMsgDomainService();
        // The blank entity comes from the domain service as a cross-domain message, so its entity
        // type is fixed there and not by the log passed in.
        DynamicObject newCoordinationMsg = coordinationMsgDomainService.newCrossDomainCoordinationMsg();
        // Field values are copied from the log first, and the status is set only after that. The
        // saved message therefore always has status B, whatever value the copy put there.
        HRDynamicObjectUtils.copy(coordinationLog, newCoordinationMsg);
        newCoordinationMsg.set("msgstatus", "B");
        // The entity that was just saved is returned itself, not read back from storage.
        coordinationMsgDomainService.saveCoordinationMsg(newCoordinationMsg);
        return newCoordinationMsg;
    }

    /**
     * 借助参数中的Map来构建协同消息实体，保存到数据库中
     * @param messageInfo 存有实体相应字段对应值的Map
     * @return 保存后的协同消息实体
     */
    public DynamicObject saveTDCBizCoordinationMsg(Map<String, Object> messageInfo) {
        // Unlike the log-based save, building and saving the entity both happen inside the domain
        // service from the map's values, and its result is passed through as is.
        CoordinationMsgDomainService coordinationMsgDomainService = new CoordinationMsgDomainService();
        return coordinationMsgDomainService.saveInDomainCoordinationMsg(messageInfo);
    }

    /**
     * 依据传入的协同消息实体，生成对应的协同执行任务
     * @param coordinationMsg 待处理的消息实体
     */
    public void createCoordinationTasks(DynamicObject coordinationMsg) {
        CoordinationTaskDomainService coordinationTaskDomainService = new CoordinationTaskDomainService();
        CoordSubscriberDomainService coordSubscriberDomainService = new CoordSubscriberDomainService();
        // An empty message, a blank subscription number, or a number with no subscriber
        // configuration each end the method silently. No task is created and nothing is thrown or
        // logged.
        if(HRObjectUtils.isEmpty(coordinationMsg)) {
            return;
        }

        //获取订阅号
        String msgSubNo = coordinationMsg.getString("msgsubno");
        if(HRStringUtils.isEmpty(msgSubNo)){
            return;
        }

        //查询订阅关系配置
        DynamicObject[] coordSubscriberList = coordSubscriberDomainService.getCoordSubscriberList(Collections.singletonList(msgSubNo));
        // Null and zero-length results are treated alike. For example, a msgsubno that matches no
        // configuration row yields no tasks at all.
        if(coordSubscriberList == null || coordSubscriberList.length < 1){
            return;
        }

        //根据消息和订阅关系生成任务
        coordinationTaskDomainService.batchCreateTask(coordinationMsg, coordSubscriberList);
    }

    /**
     * 依据传入的订阅号列表，进行相应的域内提供方发布操作。
     * @param msgSubNoList 订阅号列表。
     */
    public void subscribeInDomainCoordMsg(List<String> msgSubNoList) {
        CoordPublisherDomainService coordPublisherDomainService = new CoordPublisherDomainService();
        // The whole list is handed over as is, without the single-subscriber check that the
        // unsubscribe path applies.
        coordPublisherDomainService.subscribePublisher(msgSubNoList);
    }

    /**
     * 依据传入的订阅号列表，读协同消息订阅表，如果某订阅号只有一条订阅信息，则提供方取消发布该订阅号，否则不做处理。
     * @param msgSubNoList 订阅号列表。
     */
    public void unsubscribeInDomainCoordMsg(List<String> msgSubNoList) {
        CoordPublisherDomainService coordPublisherDomainService = new CoordPublisherDomainService();
        CoordSubscriberDomainService coordSubscriberDomainService = new CoordSubscriberDomainService();

        //先查入参订阅号对应的协同订阅信息
        DynamicObject[] coordSubscriberList = coordSubscriberDomainService.getCoordSubscriberList(msgSubNoList);

        //把协同订阅信息数组根据订阅号进行分组
        Map<String, List<DynamicObject>> coordSubscriberMap = Arrays.stream(coordSubscriberList).collect(Collectors.groupingBy(coordSubscriber -> coordSubscriber.getString("msgsubno")));

        // Example: input [A, B], where A has two subscriber rows and B has one. Grouping gives A→2
        // and B→1, so only B is unpublished and A stays published for its other subscriber. A
        // number with no rows forms no group and is never passed on.
        List<String> unSubscribeNumber = Lists.newArrayList();
        coordSubscriberMap.forEach((key, value) -> {
            if(value.size() == 1) {
                unSubscribeNumber.add(key);
            }
        });

        //取消发布的消息
        coordPublisherDomainService.unSubscribePublisher(unSubscribeNumber);
    }

    /**
     * 消息任务执行完毕后回调
     * @param coordinationMsg 协同消息
     * @param resultMap 回调参数
     */
    public void callBackResult(DynamicObject coordinationMsg, Map<String, Object> resultMap){
        CoordinationTaskDomainService coordinationTaskDomainService = new CoordinationTaskDomainService();
        // Both the message and the result map go to the task domain service, which decides how the
        // callback updates the tasks.
        coordinationTaskDomainService.callBackResult(coordinationMsg, resultMap);
    }

    /**
     * 根据任务单号查询日志
     * @param taskNumber 任务单号
     * @return 该任务单号对应的任务日志
     */
    public DynamicObject[] queryLogByTaskNumber(String taskNumber) {
        CoordTaskLogDomainService coordTaskLogDomainService = new CoordTaskLogDomainService();
        return coordTaskLogDomainService.queryLogByTaskNumber(taskNumber);
    }

    /**
     * 更新任务的状态
     * @param taskDys 任务
     * @param updateTaskStatus 需要更新的任务状态
     * @param logStr 更新的日志
     */
    public void updateTaskStatus(DynamicObject[] taskDys, String updateTaskStatus, LocaleString logStr) {
        CoordinationTaskDomainService coordinationTaskDomainService = new CoordinationTaskDomainService();
        // The new status and its log text travel together in one call, so the domain service can
        // record the change and its reason for every task in the array.
        coordinationTaskDomainService.updateTaskStatus(taskDys, updateTaskStatus, logStr);
    }
}
