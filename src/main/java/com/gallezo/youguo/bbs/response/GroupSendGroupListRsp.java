/*
 * Holds group categories in a serializable response with the same shape as GroupListRsp, but as a
 * distinct type with its own serial version.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.GroupCategoryEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛小组发布贴小组列表服务应答类>
 */
public class GroupSendGroupListRsp implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after compatible edits; changing it makes
	 * previously serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 6246650218026759180L;
	
	/**
	 * <小组列表>
	 */
	private List<GroupCategoryEntity> groupCategoryList = new ArrayList<GroupCategoryEntity>();

	/**
	 * get小组列表
	 * @return 小组列表
	 */
	public List<GroupCategoryEntity> getGroupCategoryList() {
		return groupCategoryList;
	}

	/**
	 * set小组列表
	 * @param groupCategoryList 小组列表
	 */
	public void setGroupCategoryList(List<GroupCategoryEntity> groupCategoryList) {
		this.groupCategoryList = groupCategoryList;
	}

	@Override
	public String toString() {
		return "BBSGroupSendGroupListRsp{" +
				"groupCategoryList=" + groupCategoryList +
				'}';
	}

}
