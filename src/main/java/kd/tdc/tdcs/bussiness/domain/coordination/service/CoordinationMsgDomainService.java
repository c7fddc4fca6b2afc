/*
 * Stores and tracks coordination messages. A new in-domain message is built from an empty object,
 * filled from a message parameter map and saved with its system fields set. Its status can later
 * be changed through writeMsgStatus. isMsgConsumed and getNotConsumedMsg read that status, with A
 * meaning consumed.
 */
package kd.tdc.tdcs.bussiness.domain.coordination.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 协同消息领域服务（消息状态：A-已消费，B-未消费）
 */
public class CoordinationMsgDomainService {

    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("tdcs_coordinationmsg");

    public boolean isMsgExists(Long msgCenterBoId) {
        // A null id returns false without running a query.
        return msgCenterBoId != null && REPOSITORY.isExists(new QFilter[]{new QFilter("msgcenterboid", "=", msgCenterBoId)});
    }

    /**
     * 新建跨域协同消息（空对象）
     */
    public DynamicObject newCrossDomainCoordinationMsg() {
        return REPOSITORY.generateEmptyDynamicObject();
    }

    public void saveCoordinationMsg(DynamicObject coordinationMsg) {
        // System fields are filled before every save made through this method, including the
        // in-domain path below.
        HRBaseUtils.setSysField(coordinationMsg);
        REPOSITORY.saveOne(coordinationMsg);
    }

    /**
     * 按消息参数构建域内协同消息并保存，订阅号取发布号
     */
    public DynamicObject saveInDomainCoordinationMsg(Map<String, Object> messageInfo) {
        DynamicObject msg = REPOSITORY.generateEmptyDynamicObject();
        msg.set("number", messageInfo.get("msgNumber"));
        msg.set("name", messageInfo.get("msgTitle"));
        msg.set("description", messageInfo.get("msgDesc"));
        msg.set("groupnum", messageInfo.get("groupNumber"));
        msg.set("groupseq", messageInfo.get("groupSeq"));
        msg.set("groupcount", messageInfo.get("groupCount"));
        String status = (String) messageInfo.get("msgstatus");
        // An empty or missing msgstatus defaults to B, unconsumed. This key is read in lower case,
        // while the other keys are camel case.
        msg.set("msgstatus", HRStringUtils.isEmpty(status) ? "B" : status);
        msg.set("msgtag", messageInfo.get("msgTag"));
        msg.set("sender", messageInfo.get("senderId"));
        msg.set("sendtime", messageInfo.get("sendTime"));
        msg.set("params", messageInfo.get("params"));
        // Within the domain, the subscription number is taken from the publish number in the
        // message parameters.
        msg.set("msgsubno", messageInfo.get("msgPubNo"));
        msg.set("msgcloud", messageInfo.get("msgCloud"));
        msg.set("msgapp", messageInfo.get("msgApp"));
        saveCoordinationMsg(msg);
        return msg;
    }

    public boolean isMsgConsumed(long msgId) {
        return REPOSITORY.isExists(new QFilter[]{new QFilter("id", "=", msgId), new QFilter("msgstatus", "=", "A")});
    }

    public void writeMsgStatus(long msgId, String msgStatus) {
        DynamicObject msg = REPOSITORY.queryOne(msgId);
        // An unknown id leaves everything unchanged.
        if (msg != null) {
            msg.set("msgstatus", msgStatus);
            HRBaseUtils.setModifyField(msg);
            REPOSITORY.saveOne(msg);
        }
    }

    public DynamicObject[] getNotConsumedMsg() {
        // Any status other than A is counted, so B and any other code are returned.
        return REPOSITORY.query("id,name,number,msgsubno,msgapp,msgcloud,groupnum,groupseq,msgstatus",
                new QFilter[]{new QFilter("msgstatus", "!=", "A")});
    }
}
