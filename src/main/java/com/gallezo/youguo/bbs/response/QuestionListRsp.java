/*
 * Carries a list of forum questions in a serializable response; the list is non-null by default,
 * and setQuestionList replaces it wholesale.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.QuestionEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛问题列表服务应答类>
 */
public class QuestionListRsp implements Serializable {

	private static final long serialVersionUID = 7317820605356190262L;
	
	/**
	 * <问题列表>
	 */
	private List<QuestionEntity> questionList = new ArrayList<QuestionEntity>();

	/**
	 * get问题列表
	 * @return 问题列表
	 */
	public List<QuestionEntity> getQuestionList() {
		return questionList;
	}

	/**
	 * set问题列表
	 * @param questionList 问题列表
	 */
	public void setQuestionList(List<QuestionEntity> questionList) {
		this.questionList = questionList;
	}

	@Override
	public String toString() {
		// Output relies on the list's own toString, so each QuestionEntity appears in whatever
		// form that class prints.
		return "BBSQuestionListRsp{" +
				"questionList=" + questionList +
				'}';
	}

}
