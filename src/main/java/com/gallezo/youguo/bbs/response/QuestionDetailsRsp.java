/*
 * Wraps a single forum question in a serializable response; questionEntity is null until
 * setQuestionEntity runs, and until then toString prints "null" for it.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.QuestionEntity;

import java.io.Serializable;

/**
 *<论坛问题详情服务应答类>
 */
public class QuestionDetailsRsp implements Serializable {

	private static final long serialVersionUID = -4672938022416022966L;
	
	/**
	 * <论坛问题>
	 */
	private QuestionEntity questionEntity = null;

	/**
	 * get论坛问题
	 * @return 论坛问题
	 */
	public QuestionEntity getQuestionEntity() {
		return questionEntity;
	}

	/**
	 * set论坛问题
	 * @param questionEntity 论坛问题
	 */
	public void setQuestionEntity(QuestionEntity questionEntity) {
		// No check is made, so passing null clears a question that was set earlier.
		this.questionEntity = questionEntity;
	}

	@Override
	public String toString() {
		return "BBSQuestionDetailsRsp{" +
				"questionEntity=" + questionEntity +
				'}';
	}
	
}
