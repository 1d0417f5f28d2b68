/*
 * Holds one pushed message as PopSocket's Gson fills it from a JSON line and as PushMessageService
 * stores it; the getters and setters only read and write the fields.
 */
package com.velleza.smartrobot.push;

import java.util.Date;

/**
 * A pushed message, kept in the table MG_UserMsgM (see EntityDao): From sent it To, for the
 * robot UserId; Context is its text.
 */
public class MG_UserMsgM {
    public String Context;
    public String OffsetLatlng;
    public String Local_desc;
    public String From;
    public String To;
    public String UserId;
    /**
     * 0 marks the message unread; PushMessageService sets it to 0 when the message arrives.
     */
    public int IsRead;
    /**
     * Private, yet Gson sets it by reflection, parsing a "/Date(ms)/" string through PopSocket's
     * date adapter; null when the message carries no date, in which case PushMessageService puts
     * in the arrival time.
     */
    private Date CreateTime;

    public String getContext() {
        return Context;
    }

    public void setContext(String context) {
        Context = context;
    }

    public String getOffsetLatlng() {
        return OffsetLatlng;
    }

    public void setOffsetLatlng(String offsetLatlng) {
        OffsetLatlng = offsetLatlng;
    }

    public String getLocal_desc() {
        return Local_desc;
    }

    public void setLocal_desc(String local_desc) {
        Local_desc = local_desc;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

    public String getTo() {
        return To;
    }

    public void setTo(String to) {
        To = to;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getIsRead() {
        return IsRead;
    }

    public void setIsRead(int isRead) {
        IsRead = isRead;
    }

    public Date getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(Date createTime) {
        CreateTime = createTime;
    }
}
