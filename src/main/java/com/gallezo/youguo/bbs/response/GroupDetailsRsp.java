/*
 * Wraps one forum group in a serializable response; the group field starts null and only setGroup
 * fills it, so getGroup returns null when no group was set.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.GroupEntity;

import java.io.Serializable;

/**
 *<论坛小组详情服务应答类>
 */
public class GroupDetailsRsp implements Serializable {

	private static final long serialVersionUID = -4699594628202809587L;
	
	/**
	 * <论坛小组>
	 */
	private GroupEntity group = null;

	/**
	 * get论坛小组
	 * @return 论坛小组
	 */
	public GroupEntity getGroup() {
		return group;
	}

	/**
	 * set论坛小组
	 * @param group 论坛小组
	 */
	public void setGroup(GroupEntity group) {
		this.group = group;
	}

	@Override
	public String toString() {
		return "BBSGroupDetailsRsp{" +
				"groupEntity=" + group +
				'}';
	}

}
