/*
 * Groups GroupEntity items under a category id and name for serialization and display; strings
 * default to empty and the group list to an empty list.
 */
package com.gallezo.youguo.entity.bbs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupCategoryEntity implements Serializable
{
	private static final long		serialVersionUID	= 5522925869898157927L;
	
	private String					id					= "";
	private String					name				= "";
	private List<GroupEntity>		groupList			= new ArrayList<GroupEntity>();
	
	/**
	 * Returns the live list, so callers that add or remove groups change this category.
	 */
	public List<GroupEntity> getGroupList()
	{
		return groupList;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setGroupList(List<GroupEntity> groupList)
	{
		this.groupList = groupList;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	@Override
	public String toString()
	{
		return "GroupCategoryEntity{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", groupList=" + groupList +
				'}';
	}
}
