package com.landatro.chaoyangmrb.home.vo;

import java.io.Serializable;

/**
 * Serializable record of one message: ids, type, read state, extra value, pid, date-time, title
 * and content.
 */
public class MessageInfo implements Serializable {
    /**
     * id and msgType are boxed types, so they can be null. Code that unboxes getMsgType into an
     * int must check for null first.
     */
    private Long id;
    private String msgId;
    private Integer msgType;
    /**
     * isRead is a primitive int, so it reads 0 when never set.
     */
    private int isRead;
    private String extraValue;
    private String pid;
    /**
     * msgDateTime is stored as a String and is not parsed here.
     */
    private String msgDateTime;
    private String msgTitle;
    private String msgContent;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getMsgDateTime() {
        return msgDateTime;
    }

    public void setMsgDateTime(String msgDateTime) {
        this.msgDateTime = msgDateTime;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
}
