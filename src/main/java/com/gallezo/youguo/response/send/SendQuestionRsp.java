/*
 * Serializable response wrapping the question entity returned after sending a question; it is null
 * until the setter runs.
 */
package com.gallezo.youguo.response.send;

import com.gallezo.youguo.entity.bbs.QuestionEntity;

import java.io.Serializable;

public class SendQuestionRsp implements Serializable
{
    private static final long serialVersionUID = 771421606681444538L;
    
    private QuestionEntity questionEntity = null;
    
    public QuestionEntity getQuestionEntity()
    {
        return questionEntity;
    }
    
    public void setQuestionEntity(QuestionEntity questionEntity)
    {
        this.questionEntity = questionEntity;
    }
    
    @Override
    public String toString()
    {
        return "SendQuestionRsp{" + "questionEntity=" + questionEntity + '}';
    }
}
