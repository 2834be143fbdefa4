/*
 * Carries the topics a user follows in a serializable response; its single list field starts empty
 * and is read and swapped through the getter and setter.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.TopicEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛我关注的话题列表服务应答类>
 */
public class UserFollowTopicListRsp implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4272692247643425581L;
	
	/**
	 * <我关注的话题列表>
	 */
	private List<TopicEntity> topicList = new ArrayList<TopicEntity>();

	/**
	 * get我关注的话题列表
	 * @return 我关注的话题列表
	 */
	public List<TopicEntity> getTopicList() {
		return topicList;
	}

	/**
	 * set我关注的话题列表
	 * @param topicList 我关注的话题列表
	 */
	public void setTopicList(List<TopicEntity> topicList) {
		this.topicList = topicList;
	}

	@Override
	public String toString() {
		return "BBSUserFollowTopicListRsp{" +
				"topicList=" + topicList +
				'}';
	}
	
}
