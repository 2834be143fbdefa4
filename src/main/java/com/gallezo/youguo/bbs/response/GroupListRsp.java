/*
 * Carries a list of group categories in a serializable response; the list starts empty, and
 * setGroupCategoryList swaps in the caller's list by reference.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.GroupCategoryEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛小组列表服务应答类>
 */
public class GroupListRsp implements Serializable {

	private static final long serialVersionUID = 6005394358871199101L;
	
	/**
	 * <小组列表>
	 */
	private List<GroupCategoryEntity> groupCategoryList = new ArrayList<GroupCategoryEntity>();

	/**
	 * get小组列表
	 * @return 小组列表
	 */
	public List<GroupCategoryEntity> getGroupCategoryList() {
		// Returns the live list, so items a caller adds here become part of the response.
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
		return "BBSGroupListRsp{" +
				"groupCategoryList=" + groupCategoryList +
				'}';
	}
}
