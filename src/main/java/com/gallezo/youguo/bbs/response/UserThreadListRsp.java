/*
 * Carries the threads a user has published in a serializable response; its one list field starts
 * as an empty ArrayList, and toString prints it under a label that begins with BBS.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.ThreadEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛我发布的贴列表服务应答类>
 */
public class UserThreadListRsp implements Serializable {

	private static final long serialVersionUID = -5693818904596370670L;
	
	/**
	 * <我发布的贴列表>
	 */
	private List<ThreadEntity> threadList = new ArrayList<ThreadEntity>();

	/**
	 * get我发布的贴列表
	 * @return 我发布的贴列表
	 */
	public List<ThreadEntity> getThreadList() {
		return threadList;
	}

	/**
	 * set我发布的贴列表
	 * @param threadList 我发布的贴列表
	 */
	public void setThreadList(List<ThreadEntity> threadList) {
		// Keeps the caller's list, so later edits to it appear in this response.
		this.threadList = threadList;
	}

	@Override
	public String toString() {
		return "BBSUserThreadListRsp{" +
				"threadList=" + threadList +
				'}';
	}
	
}
