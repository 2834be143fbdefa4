/*
 * Carries a group's threads in a serializable response; the list starts as an empty ArrayList, and
 * toString prints it under a label that begins with BBS.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.ThreadEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛小组贴列表服务应答类>
 */
public class GroupThreadListRsp implements Serializable {

	private static final long serialVersionUID = 9123754718747691414L;
	
	/**
	 * <小组贴列表>
	 */
	private List<ThreadEntity> threadList = new ArrayList<ThreadEntity>();

	/**
	 * get小组贴列表
	 * @return 小组贴列表
	 */
	public List<ThreadEntity> getThreadList() {
		return threadList;
	}

	/**
	 * set小组贴列表
	 * @param threadList 小组贴列表
	 */
	public void setThreadList(List<ThreadEntity> threadList) {
		// Keeps the caller's list reference without copying, so later edits to that list show up
		// here.
		this.threadList = threadList;
	}

	@Override
	public String toString() {
		return "BBSGroupThreadListRsp{" +
				"threadList=" + threadList +
				'}';
	}
}
