/*
 * Serializable response with three new-message counters: user, system and overall. All start at 0,
 * and the class does not derive msgCount from the other two, so each must be set on its own.
 */
package com.gallezo.youguo.response.message;

import java.io.Serializable;

/**
 * 新消息提示数量
 */
public class MessageNewsQueryRsp implements Serializable
{
    private static final long serialVersionUID = -3313344304280923580L;
    
    private int userMsgCount = 0;     // 用户消息数量
    private int systemMsgCount = 0;   // 系统消息数量
    private int msgCount = 0;         // 消息数量
    
    public int getMsgCount()
    {
        return msgCount;
    }
    
    public int getSystemMsgCount()
    {
        return systemMsgCount;
    }
    
    public int getUserMsgCount()
    {
        return userMsgCount;
    }
    
    public void setMsgCount(int msgCount)
    {
        this.msgCount = msgCount;
    }
    
    public void setSystemMsgCount(int systemMsgCount)
    {
        this.systemMsgCount = systemMsgCount;
    }
    
    public void setUserMsgCount(int userMsgCount)
    {
        this.userMsgCount = userMsgCount;
    }
    
    @Override
    public String toString()
    {
        // Prints all three counters in field order for logging.
        return "MessageNewsQueryRsp{" + "userMsgCount=" + userMsgCount + ", systemMsgCount=" + systemMsgCount + ", msgCount=" + msgCount +  '}';
    }
}
