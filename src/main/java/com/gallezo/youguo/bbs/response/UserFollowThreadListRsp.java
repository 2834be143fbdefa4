/*
 * Carries the threads a user follows in a serializable response; the list is non-null by default,
 * and toString prints it under a label that begins with BBS.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.ThreadEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛我关注的贴列表服务应答类>
 */
public class UserFollowThreadListRsp implements Serializable {

	private static final long serialVersionUID = 2594496240859427075L;
	
	/**
	 * <我关注的贴列表>
	 */
	private List<ThreadEntity> threadList = new ArrayList<ThreadEntity>();

	/**
	 * get我关注的贴列表
	 * @return 我关注的贴列表
	 */
	public List<ThreadEntity> getThreadList() {
		return threadList;
	}

	/**
	 * set我关注的贴列表
	 * @param threadList 我关注的贴列表
	 */
	public void setThreadList(List<ThreadEntity> threadList) {
		// A null argument is kept, after which getThreadList returns null.
		this.threadList = threadList;
	}

	@Override
	public String toString() {
		return "BBSUserFollowThreadListRsp{" +
				"threadList=" + threadList +
				'}';
	}
	
}
