/*
 * Carries the questions a user follows in a serializable response, with an empty list by default
 * that setQuestionList replaces by reference, not by copying.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.QuestionEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛我关注的问题列表服务应答类>
 */
public class UserFollowQuestionListRsp implements Serializable {

	private static final long serialVersionUID = 4257475409584683799L;
	
	/**
	 * <我关注的问题列表>
	 */
	private List<QuestionEntity> questionList = new ArrayList<QuestionEntity>();

	/**
	 * get我关注的问题列表
	 * @return 我关注的问题列表
	 */
	public List<QuestionEntity> getQuestionList() {
		// Returns the live list; adding to it changes what this response holds.
		return questionList;
	}

	/**
	 * set我关注的问题列表
	 * @param questionList 我关注的问题列表
	 */
	public void setQuestionList(List<QuestionEntity> questionList) {
		this.questionList = questionList;
	}

	@Override
	public String toString() {
		return "BBSUserFollowQuestionListRsp{" +
				"questionList=" + questionList +
				'}';
	}
	
}
