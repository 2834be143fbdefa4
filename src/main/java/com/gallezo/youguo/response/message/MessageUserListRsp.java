/*
 * Serializable response holding the user message list, which starts empty rather than null.
 */
package com.gallezo.youguo.response.message;

import com.gallezo.youguo.entity.common.MessageEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户消息列表
 */
public class MessageUserListRsp implements Serializable
{
    private static final long serialVersionUID = -646890487734673233L;
    
    private List<MessageEntity> msgList = new ArrayList<>();
    
    public List<MessageEntity> getMsgList()
    {
        // Hands back the live list, not a copy; edits show up here.
        return msgList;
    }
    
    public void setMsgList(List<MessageEntity> msgList)
    {
        this.msgList = msgList;
    }
    
    @Override
    public String toString()
    {
        return "MessageUserListRsp{" + "msgList=" + msgList + '}';
    }
}
