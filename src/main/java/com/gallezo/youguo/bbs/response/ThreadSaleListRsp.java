/*
 * Carries a list of best-selling threads in a serializable response; the list stays non-null
 * unless a caller passes null to setThreadList.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.ThreadEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛贴热销列表服务应答类>
 */
public class ThreadSaleListRsp implements Serializable {

	private static final long serialVersionUID = -3627572559141882585L;
	/**
	 * <热销贴列表>
	 */
	private List<ThreadEntity> threadList = new ArrayList<ThreadEntity>();

	/**
	 * get热销贴列表
	 * @return 热销贴列表
	 */
	public List<ThreadEntity> getThreadList() {
		// Returns the live list, so adding threads through it changes this response.
		return threadList;
	}

	/**
	 * set热销贴列表
	 * @param threadList 热销贴列表
	 */
	public void setThreadList(List<ThreadEntity> threadList) {
		this.threadList = threadList;
	}

	@Override
	public String toString() {
		return "BBSThreadSaleListRsp{" +
				"threadList=" + threadList +
				'}';
	}

}
