/*
 * Carries the replies a user has written, as PostEntity items, in a serializable response; the
 * list is empty by default and is replaced by reference.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.PostEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛我回复的贴子列表服务应答类>
 */
public class UserReplyListRsp implements Serializable {

	private static final long serialVersionUID = -9196384261487266617L;
	
	/**
	 * <我回复的贴子列表>
	 */
	private List<PostEntity> postList = new ArrayList<PostEntity>();

	/**
	 * get我回复的贴子列表
	 * @return 我回复的贴子列表
	 */
	public List<PostEntity> getPostList() {
		return postList;
	}

	/**
	 * set我回复的贴子列表
	 * @param postList 我回复的贴子列表
	 */
	public void setPostList(List<PostEntity> postList) {
		// Null is stored without a check.
		this.postList = postList;
	}

	@Override
	public String toString() {
		return "BBSUserReplyListRsp{" +
				"postList=" + postList +
				'}';
	}
	
}
