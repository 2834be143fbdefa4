/*
 * Serializable response wrapping the thread entity returned after sending a thread; null until
 * set, so callers must check.
 */
package com.gallezo.youguo.response.send;

import com.gallezo.youguo.entity.bbs.ThreadEntity;

import java.io.Serializable;

public class SendThreadRsp implements Serializable
{
    private static final long serialVersionUID = 4305603441439469494L;
    
    private ThreadEntity threadEntity = null;
    
    public ThreadEntity getThreadEntity()
    {
        return threadEntity;
    }
    
    public void setThreadEntity(ThreadEntity threadEntity)
    {
        this.threadEntity = threadEntity;
    }
    
    @Override
    public String toString()
    {
        return "SendThreadRsp{" + "threadEntity=" + threadEntity + '}';
    }
}
