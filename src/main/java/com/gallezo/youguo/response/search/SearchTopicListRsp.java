/*
 * Serializable search response holding the matched topic entities in a list that starts empty.
 */
package com.gallezo.youguo.response.search;

import com.gallezo.youguo.entity.bbs.TopicEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchTopicListRsp implements Serializable
{
    private static final long serialVersionUID = -2638228149281213671L;
    
    private List<TopicEntity> topicList = new ArrayList<>();
    
    public List<TopicEntity> getTopicList()
    {
        // Returns the live list, not a copy; edits change this response.
        return topicList;
    }
    
    public void setTopicList(List<TopicEntity> topicList)
    {
        this.topicList = topicList;
    }
    
    @Override
    public String toString()
    {
        return "SearchTopicListRsp{" + "topicList=" + topicList + '}';
    }
}
