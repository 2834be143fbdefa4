/*
 * Serializable response holding the system message list; the list starts empty, not null.
 */
package com.gallezo.youguo.response.message;

import com.gallezo.youguo.entity.common.MessageEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表
 */
public class MessageSystemListRsp implements Serializable
{
    private static final long serialVersionUID = 9205707736282755574L;
    
    // 系统消息列表
    private List<MessageEntity> msgList = new ArrayList<>();
    
    public List<MessageEntity> getMsgList()
    {
        // Returns the stored list itself, so caller edits change this response.
        return msgList;
    }
    
    public void setMsgList(List<MessageEntity> msgList)
    {
        this.msgList = msgList;
    }
    
    @Override
    public String toString()
    {
        return "MessageSystemListRsp{" + "msgList=" + msgList + '}';
    }
}
