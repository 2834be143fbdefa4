/*
 * Serializable search response holding the matched group entities in a list that starts empty.
 */
package com.gallezo.youguo.response.search;

import com.gallezo.youguo.entity.bbs.GroupEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchGroupListRsp implements Serializable
{
    private static final long serialVersionUID = -8621711621364502377L;
    
    private List<GroupEntity> groupList = new ArrayList<>();
    
    public List<GroupEntity> getGroupList()
    {
        // Returns the stored list itself, so caller edits change this response.
        return groupList;
    }
    
    public void setGroupList(List<GroupEntity> groupList)
    {
        this.groupList = groupList;
    }
    
    @Override
    public String toString()
    {
        return "SearchGroupListRsp{" + "groupList=" + groupList + '}';
    }
}
