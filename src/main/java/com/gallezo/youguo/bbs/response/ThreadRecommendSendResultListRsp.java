/*
 * Holds the threads returned after a recommendation is sent, in a serializable response; its one
 * list field is empty by default and is read and replaced through its getter and setter.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.ThreadEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <论坛推荐发送的结果列表应答类>
 * 
 */
public class ThreadRecommendSendResultListRsp implements Serializable {
	
	private static final long serialVersionUID = 5966265741350914343L;

	/**
	 * <推荐发送的结果列表>
	 */
	private List<ThreadEntity> threadList = new ArrayList<ThreadEntity>();

	/**
	 * get推荐发送的结果列表
	 * @return 推荐发送的结果列表
	 */
	public List<ThreadEntity> getThreadList() {
		return threadList;
	}

	/**
	 * set推荐发送的结果列表
	 * @param threadList 推荐发送的结果列表
	 */
	public void setThreadList(List<ThreadEntity> threadList) {
		// A null argument is stored as is, after which toString prints threadList=null.
		this.threadList = threadList;
	}

	@Override
	public String toString() {
		return "BBSThreadRecommendSendResultListRsp{" +
				"threadList=" + threadList +
				'}';
	}

}
