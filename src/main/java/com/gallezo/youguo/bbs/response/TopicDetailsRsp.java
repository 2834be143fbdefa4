/*
 * Wraps one forum topic in a serializable response; topicEntity defaults to null and is replaced
 * by whatever setTopicEntity receives.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.TopicEntity;

import java.io.Serializable;

/**
 *<论坛话题详情服务应答类>
 */
public class TopicDetailsRsp implements Serializable {

	private static final long serialVersionUID = -4630277155750303073L;
	
	/**
	 * <论坛话题>
	 */
	private TopicEntity topicEntity = null;

	/**
	 * get论坛话题
	 * @return 论坛话题
	 */
	public TopicEntity getTopicEntity() {
		return topicEntity;
	}

	/**
	 * set论坛话题
	 * @param topicEntity 论坛话题
	 */
	public void setTopicEntity(TopicEntity topicEntity) {
		this.topicEntity = topicEntity;
	}

	/**
	 * Delegates to TopicEntity's toString, and prints "null" when no topic has been set.
	 */
	@Override
	public String toString() {
		return "BBSTopicDetailsRsp{" +
				"topicEntity=" + topicEntity +
				'}';
	}
	
}
