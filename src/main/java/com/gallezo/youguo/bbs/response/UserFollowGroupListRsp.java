/*
 * Carries the groups a user follows in a serializable response; the list starts empty, so an
 * instance whose setter is never called still returns an empty list rather than null.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.GroupEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛我关注的群组列表服务应答类>
 */
public class UserFollowGroupListRsp implements Serializable {


	private static final long serialVersionUID = 3541734347172348169L;
	
	/**
	 * <我关注的群组列表>
	 */
	private List<GroupEntity> groupList = new ArrayList<GroupEntity>();

	/**
	 * get我关注的群组列表
	 * @return 我关注的群组列表
	 */
	public List<GroupEntity> getGroupList() {
		return groupList;
	}

	/**
	 * set我关注的群组列表
	 * @param groupList 我关注的群组列表
	 */
	public void setGroupList(List<GroupEntity> groupList) {
		// Assigns the reference directly; null is stored as given.
		this.groupList = groupList;
	}

	@Override
	public String toString() {
		return "BBSUserFollowGroupListRsp{" +
				"groupList=" + groupList +
				'}';
	}
	
}
