/*
 * Carries a list of answered questions in a serializable response, plus two string sort keys,
 * "hot" and "all", declared as constants. The class itself stores no sort value, and its list
 * starts empty.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.QuestionEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛已回答问题列表服务应答类>
 */
public class QuestionWithAnswerListRsp implements Serializable {

	private static final long serialVersionUID = 3273346796401682951L;
	
	public static final String  SORT_HOT = "hot";
	
	public static final String  SORT_ALL = "all";
	
	/**
	 * <已回答问题列表>
	 */
	private List<QuestionEntity> questionList = new ArrayList<QuestionEntity>();

	/**
	 * get已回答问题列表
	 * @return 已回答问题列表
	 */
	public List<QuestionEntity> getQuestionList() {
		return questionList;
	}

	/**
	 * set已回答问题列表
	 * @param questionList 已回答问题列表
	 */
	public void setQuestionList(List<QuestionEntity> questionList) {
		// Stores the reference directly; a null argument makes getQuestionList return null.
		this.questionList = questionList;
	}

	@Override
	public String toString() {
		return "BBSQuestionWithAnswerListRsp{" +
				"questionList=" + questionList +
				'}';
	}
	
}
