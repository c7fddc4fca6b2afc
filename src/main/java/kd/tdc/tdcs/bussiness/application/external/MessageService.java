/*
 * Sends template messages about a bill to one or more users through the workflow message center,
 * and retracts or deletes sent messages. Every public send method builds a link to the bill form
 * that carries the bill's primary key as formPkId. It turns its recipients into a list of user ids
 * and hands both to the private sender, which fills a MessageInfo and submits it. The sender and
 * send time come from the current request, and no state is shared between calls.
 */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.tdc.tdcs.common.util.UrlBuilder;

public class MessageService {
    private static final Log logger = LogFactory.getLog(MessageService.class);

    /**
     * 发送模板消息
     *
     * @param contentUrl  业务处理链接
     * @param userIds     待办人id
     * @param nominateId  单据id
     * @param entityNum   单据实体编号
     * @param tempNum     消息模版编号
     * @param bizDataId   业务数据id
     * @param showFastDealBtn 快捷处理按钮
     * @return long 消息id，发送失败时为0
     */
    private long sendTemplateMessage(String contentUrl, List<Long> userIds,
                                     Long nominateId, String entityNum, String tempNum, Long bizDataId, boolean showFastDealBtn) {
        // Any failure while building or sending the message is caught here, including a missing
        // request context, so callers get 0 instead of an exception.
        try {
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setTitle("title");
            // Every caller in this class passes the bill's pkId here, so the message refers to the
            // bill that the link points at.
            messageInfo.setBizDataId(nominateId);
            messageInfo.setEntityNumber(entityNum);
            messageInfo.setTemplateNumber(tempNum);
            messageInfo.setType("message");

            // The link is attached only when the quick-handle button is wanted, so the NoBtn
            // variants send messages with no content URL.
            if (showFastDealBtn) {
                messageInfo.setContentUrl(contentUrl);

            }

            messageInfo.setUserIds(userIds);
            Long senderId = RequestContext.get().getCurrUserId();
            messageInfo.setSenderId(senderId);
            messageInfo.setSendTime(new Date());
            return MessageCenterServiceHelper.sendMessage(messageInfo);
        } catch (Exception e) {
            logger.error("send mess eror === ", e);
            // 0 is the failure value documented above; the public methods here discard the result,
            // so a failed send shows up only in the log.
            return 0;
        }
    }

    public static void retractMessage(Long messageId) {
        MessageCenterServiceHelper.retractMessage(messageId);
    }

    public void deleteMessage(Long messageId) {
        // The message center deletes by list, so the single id is wrapped in a one-element list.
        List<Object> msgIds = new ArrayList<Object>();
        msgIds.add(messageId);
        MessageCenterServiceHelper.deleteMessage(msgIds);
    }

    /**
     * 根据人员id查找用户并发送消息
     */
    public void sendTemplateMessageWithPersonId(Long pkId, Long personId, String billEntity, String messageTemplate) {
        HrpiService hrpiService = new HrpiService();
        List<Long> personIdList = new ArrayList<>(2);
        personIdList.add(personId);
        Map<String, List<Long>> idMaps = new HashMap<>();
        // The "person" key tells getUserIdByPersonInfo that these are person ids; the user ids it
        // returns become the recipients.
        idMaps.put("person", personIdList);
        List<Long> handlerIdList = hrpiService.getUserIdByPersonInfo(idMaps);
        // formPkId carries the bill's primary key, e.g. pkId 1001 adds formPkId=1001, so the link
        // identifies that bill in the billEntity form.
        String contentSelfUrl = new UrlBuilder(UrlService.getDomainContextUrl(), billEntity).setParameter("formPkId", String.valueOf(pkId)).builder();
        sendTemplateMessage(contentSelfUrl, handlerIdList, pkId, billEntity, messageTemplate, pkId, true);
    }

    /**
     * 给一个用户发送消息
     */
    public void sendTemplateMessage(Long pkId, Long handlerId, String billEntity, String messageTemplate) {
        String contentSelfUrl = new UrlBuilder(UrlService.getDomainContextUrl(), billEntity).setParameter("formPkId", String.valueOf(pkId)).builder();
        // handlerId is unboxed into a primitive array, so a null handler throws
        // NullPointerException here, outside the catch in the private sender; it is then boxed
        // back into a one-element list.
        long[] handlerIdArr = {handlerId};
        List<Long> handlerIdList = Arrays.stream(handlerIdArr).boxed().collect(Collectors.toList());
        sendTemplateMessage(contentSelfUrl, handlerIdList, pkId, billEntity, messageTemplate, pkId, true);
    }

    /**
     * 给一个用户发送消息(无按钮)
     */
    public void sendTemplateMessageNoBtn(Long pkId, Long handlerId, String billEntity, String messageTemplate) {
        String contentSelfUrl = new UrlBuilder(UrlService.getDomainContextUrl(), billEntity).setParameter("formPkId", String.valueOf(pkId)).builder();
        long[] handlerIdArr = {handlerId};
        List<Long> handlerIdList = Arrays.stream(handlerIdArr).boxed().collect(Collectors.toList());
        // Same one-recipient conversion as above; only the final false differs, so no link is
        // attached.
        sendTemplateMessage(contentSelfUrl, handlerIdList, pkId, billEntity, messageTemplate, pkId, false);
    }


    /**
     * 给多个用户发送消息
     *
     * @param pkId            单据本身
     * @param handlerIdList   待办人
     * @param billEntity      单据实体编号
     * @param messageTemplate 消息模版编号
     */
    public void sendTemplateMessage(Long pkId, List<Long> handlerIdList, String billEntity, String messageTemplate) {
        String contentSelfUrl = new UrlBuilder(UrlService.getDomainContextUrl(), billEntity).setParameter("formPkId", String.valueOf(pkId)).builder();
        sendTemplateMessage(contentSelfUrl, handlerIdList, pkId, billEntity, messageTemplate, pkId, true);
    }

    public void sendTemplateMessageNoBtn(Long pkId, List<Long> handlerIdList, String billEntity, String messageTemplate) {
        String contentSelfUrl = new UrlBuilder(UrlService.getDomainContextUrl(), billEntity).setParameter("formPkId", String.valueOf(pkId)).builder();
        sendTemplateMessage(contentSelfUrl, handlerIdList, pkId, billEntity, messageTemplate, pkId, false);
    }

}
