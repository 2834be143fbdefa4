/*
 * Serializable response holding the thread entities found by a search, in a list that starts empty
 * rather than null.
 */
package com.gallezo.youguo.response.search;

import com.gallezo.youguo.entity.bbs.ThreadEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索帖子列表
 */
public class SearchThreadListRsp implements Serializable
{
    private static final long serialVersionUID = -1913430338688397468L;
    
    private List<ThreadEntity> threadList = new ArrayList<>();
    
    public List<ThreadEntity> getThreadList()
    {
        // Returns the stored list itself, so caller edits change this response.
        return threadList;
    }
    
    public void setThreadList(List<ThreadEntity> threadList)
    {
        this.threadList = threadList;
    }
    
    @Override
    public String toString()
    {
        return "SearchThreadListRsp{" + "threadList=" + threadList + '}';
    }
}
