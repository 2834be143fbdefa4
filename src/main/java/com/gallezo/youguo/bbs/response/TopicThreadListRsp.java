/*
 * Carries the threads under a topic in a serializable response; the list starts as an empty
 * ArrayList and is replaced by reference through setThreadList.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.ThreadEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛话题贴列表服务应答类>
 */
public class TopicThreadListRsp implements Serializable {

	private static final long serialVersionUID = 8340374870009301410L;
	/**
	 * <话题贴列表>
	 */
	private List<ThreadEntity> threadList = new ArrayList<ThreadEntity>();

	/**
	 * get话题贴列表
	 * @return 话题贴列表
	 */
	public List<ThreadEntity> getThreadList() {
		// Returns the stored list itself, so edits by the caller change the response.
		return threadList;
	}

	/**
	 * set话题贴列表
	 * @param threadList 话题贴列表
	 */
	public void setThreadList(List<ThreadEntity> threadList) {
		this.threadList = threadList;
	}

	@Override
	public String toString() {
		return "BBSTopicThreadListRsp{" +
				"threadList=" + threadList +
				'}';
	}
}
