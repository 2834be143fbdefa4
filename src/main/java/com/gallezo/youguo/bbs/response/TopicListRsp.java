/*
 * Carries forum topics in a serializable response; its one list field is empty by default, is read
 * and replaced through its accessors, and is printed by toString.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.TopicEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛话题列表服务应答类>
 */
public class TopicListRsp implements Serializable {

	/**
	 * A fixed value keeps serialized instances compatible across compatible edits to this class.
	 */
	private static final long serialVersionUID = 3824416005469122544L;
	
	/**
	 * <论坛话题列表>
	 */
	private List<TopicEntity> topicList = new ArrayList<TopicEntity>();

	/**
	 * get论坛话题列表
	 * @return 论坛话题列表
	 */
	public List<TopicEntity> getTopicList() {
		return topicList;
	}

	/**
	 * set论坛话题列表
	 * @param topicList 论坛话题列表
	 */
	public void setTopicList(List<TopicEntity> topicList) {
		this.topicList = topicList;
	}

	@Override
	public String toString() {
		return "BBSTopicListRsp{" +
				"topicList=" + topicList +
				'}';
	}
	
}
