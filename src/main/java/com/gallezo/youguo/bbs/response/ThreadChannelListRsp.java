/*
 * Carries a channel's threads in a serializable response; the list is empty by default, so a
 * response that is never filled serializes and prints as an empty list.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.ThreadEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛频道贴列表服务应答类>
 */
public class ThreadChannelListRsp implements Serializable {

	private static final long serialVersionUID = -6053526214888960846L;
	/**
	 * <频道贴列表>
	 */
	private List<ThreadEntity> threadList = new ArrayList<ThreadEntity>();

	/**
	 * get频道贴列表
	 * @return 频道贴列表
	 */
	public List<ThreadEntity> getThreadList() {
		// The list returned is the same object held here, not a copy.
		return threadList;
	}

	/**
	 * set频道贴列表
	 * @param threadList 频道贴列表
	 */
	public void setThreadList(List<ThreadEntity> threadList) {
		this.threadList = threadList;
	}

	@Override
	public String toString() {
		return "BBSThreadChannelListRsp{" +
				"threadList=" + threadList +
				'}';
	}
}
