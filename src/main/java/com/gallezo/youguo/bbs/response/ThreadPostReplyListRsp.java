/*
 * Carries the replies to one post plus their total count in a serializable response. The list and
 * the count are independent fields, each filled by its own setter, with defaults of an empty list
 * and 0.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.PostEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛回帖的回复列表服务应答类>
 */
public class ThreadPostReplyListRsp implements Serializable {

	private static final long serialVersionUID = -6335067774595563229L;
	
	/**
	 * <该帖回帖的回复列表>
	 */
	private List<PostEntity> postList = new ArrayList<PostEntity>();

	/**
	 * get该帖回帖的回复总数
	 * @return 该帖回帖的回复总数
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * set该帖回帖的回复总数
	 * @param totalCount 该帖回帖的回复总数
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * <该帖回帖的回复总数>
	 */
	private int totalCount = 0;
	
	/**
	 * get该帖回帖的回复列表
	 * @return 该帖回帖的回复列表
	 */
	public List<PostEntity> getPostList() {
		return postList;
	}

	/**
	 * set该帖回帖的回复列表
	 * @param postList 该帖回帖的回复列表
	 */
	public void setPostList(List<PostEntity> postList) {
		this.postList = postList;
	}

	@Override
	public String toString() {
		return "BBSThreadPostReplyListRsp{" +
				"postList=" + postList +
				", totleCount=" + totalCount +
				'}';
	}
	
}
