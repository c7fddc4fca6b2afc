/*
 * Stand-in for the platform's message-centre message.
 */
package kd.bos.workflow.engine.msg.info;

import java.util.Date;
import java.util.List;

public class MessageInfo {

    private String title;
    private Long bizDataId;
    private String entityNumber;
    private String templateNumber;
    private String type;
    private String contentUrl;
    private List<Long> userIds;
    private Long senderId;
    private Date sendTime;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Long getBizDataId() { return bizDataId; }
    public void setBizDataId(Long bizDataId) { this.bizDataId = bizDataId; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getTemplateNumber() { return templateNumber; }
    public void setTemplateNumber(String templateNumber) { this.templateNumber = templateNumber; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getContentUrl() { return contentUrl; }
    public void setContentUrl(String contentUrl) { this.contentUrl = contentUrl; }
    public List<Long> getUserIds() { return userIds; }
    public void setUserIds(List<Long> userIds) { this.userIds = userIds; }
    public Long getSenderId() { return senderId; }
    public void setSenderId(Long senderId) { this.senderId = senderId; }
    public Date getSendTime() { return sendTime; }
    public void setSendTime(Date sendTime) { this.sendTime = sendTime; }
}
