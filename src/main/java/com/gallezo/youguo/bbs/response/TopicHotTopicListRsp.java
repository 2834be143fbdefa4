/*
 * Carries hot topics in a serializable response; the list starts empty, so an instance built
 * without a setter call still returns a usable list.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.TopicEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛热门话题列表服务应答类>
 */
public class TopicHotTopicListRsp implements Serializable {

	private static final long serialVersionUID = -7980629685431808167L;
	/**
	 * <热门话题列表>
	 */
	private List<TopicEntity> topicList = new ArrayList<TopicEntity>();

	/**
	 * get热门话题列表
	 * @return 热门话题列表
	 */
	public List<TopicEntity> getTopicList() {
		return topicList;
	}

	/**
	 * set热门话题列表
	 * @param topicList 热门话题列表
	 */
	public void setTopicList(List<TopicEntity> topicList) {
		// Keeps the caller's reference rather than a copy.
		this.topicList = topicList;
	}

	@Override
	public String toString() {
		return "BBSTopicHotTopicListRsp{" +
				"topicList=" + topicList +
				'}';
	}
}
