/*
 * Wraps one forum thread in a serializable response; threadEntity starts null, is set by
 * setThreadEntity, and is printed through its own toString.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.ThreadEntity;

import java.io.Serializable;

/**
 *<论坛贴详情服务应答类>
 */
public class ThreadDetailsRsp implements Serializable {

	private static final long serialVersionUID = 2217030253316262105L;
	
	/**
	 * <论坛贴>
	 */
	private ThreadEntity threadEntity = null;

	/**
	 * get论坛贴
	 * @return 论坛贴
	 */
	public ThreadEntity getThreadEntity() {
		return threadEntity;
	}

	/**
	 * set论坛贴
	 * @param threadEntity 论坛贴
	 */
	public void setThreadEntity(ThreadEntity threadEntity) {
		// Any value, including null, replaces the stored thread.
		this.threadEntity = threadEntity;
	}

	@Override
	public String toString() {
		return "BBSThreadDetailsRsp{" +
				"threadEntity=" + threadEntity +
				'}';
	}
	
}
