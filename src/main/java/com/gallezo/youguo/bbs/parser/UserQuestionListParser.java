/*
 * Converts the user's question-list response body into an ApiResult holding a UserQuestionListRsp,
 * using org.json. convert reads the body once and fills code, time, message and redirect from the
 * top level. It then sends each object in data.list through parseQuestion and collects the
 * results. Items that are not JSON objects are logged under tag and skipped without ending the
 * loop.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.bbs.response.UserQuestionListRsp;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户问题列表 Parser
 */
public class UserQuestionListParser extends AbstractResponseConverter<ApiResult<UserQuestionListRsp>> {

    /**
     * Log tag passed to every LogController call in this converter.
     */
    private String tag = "BBSUserQuestionListParser";

    /**
     * The Gson instance is only passed to the superclass; parsing here uses org.json.
     */
    public UserQuestionListParser(Gson gson) {
        super(gson);
    }

    /**
     * 问题列表相关 BEGIN
     * ****************************************************************************************************************
     */
    private QuestionEntity parseQuestion(JSONObject questionInfo) {
        // Returns null only for null input; convert checks each item first, so every call from
        // there yields an entity.
        if (null == questionInfo) {
            return null;
        }

        QuestionEntity question = new QuestionEntity();
        // This response keys the question id as id, whereas the question nested in a followed
        // thread uses questionId.
        String id = questionInfo.optString("id");
        question.setQid(id);
        String title = questionInfo.optString("title");
        question.setTitle(title);

        // answerCount is stored through setThreadCount and converted with 0 as the fallback; for
        // example "7" gives 7.
        String threadCountStr = questionInfo.optString("answerCount");
        int threadCount = CommonUtils.formatStringToInteger(threadCountStr, 0);
        question.setThreadCount(threadCount);

        return question;
    }
    /*
     ****************************************************************************************************************
     * 问题列表相关 END
     */

    @Override
    public ApiResult<UserQuestionListRsp> convert(ResponseBody value) throws IOException {
        // Returns null for a null input, for a null string() result, or when the top-level JSON does
        // not parse. Otherwise code, time, message and redirect are always filled.
        if (null == value) {
            LogController.logInfoWithTag(tag, "BBSUserQuestionListParser " + " failed, ResponseBody is null");
            return null;
        }
        // If string() throws, jsonstr stays empty and is still parsed; only a null parse result
        // ends convert with null.
        String jsonstr = "";
        try {
            // string() consumes the body, so the body is read exactly once here.
            jsonstr = value.string();
            if (null == jsonstr) {
                LogController.logInfoWithTag(tag, "BBSUserQuestionListParser " + " failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        // Created before parsing and dropped if the top-level object fails to parse.
        ApiResult<UserQuestionListRsp> result = new ApiResult<UserQuestionListRsp>();

        JSONObject jsonObj = super.parseJsonObject(jsonstr);
        if (null == jsonObj) {
            return null;
        }

        // 结果码
        String code = getStringOrDefault(jsonObj, "code", "");
        // Code text converts with 0 as the fallback; the timestamp below falls back to the current
        // clock time.
        result.setCode(CommonUtils.formatStringToInteger(code, 0));

        // 时间戳
        String time = getStringOrDefault(jsonObj, "date", "");
        result.setTime(parseDateMillis(time, System.currentTimeMillis()));

        // 消息
        String message = getStringOrDefault(jsonObj, "message", "");
        result.setMessage(message);

        // 重定向
        String redirect = getStringOrDefault(jsonObj, "redirect", "");
        result.setRedirect(redirect);

        // 判定数据是否存在
        if (jsonObj.has("data")) {
            if (!jsonObj.isNull("data")) {
                // data is parsed again from its text form; without a non-null list key the
                // result's data stays unset.
                String dataStr = getStringOrDefault(jsonObj, "data", "");
                JSONObject dataObj = parseJsonObject(dataStr);
                // 是否存在列表数据
                if (dataObj != null && dataObj.has("list")) {
                    if (!dataObj.isNull("list")) {
                        // 用户问题列表
                        UserQuestionListRsp userQuestionList = new UserQuestionListRsp();
                        JSONArray questionItemJsonArr = null;
                        try {
                            // A parse failure here is logged and leaves the array null, so an
                            // empty response object is still set as data.
                            questionItemJsonArr = parseJsonArray(dataObj.optString("list"));
                        } catch (JSONException e) {
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (questionItemJsonArr != null && questionItemJsonArr.length() > 0) {
                            JSONObject questionItemJson = null;
                            int questionCount = questionItemJsonArr.length();
                            for (int loop = 0; loop < questionCount; loop++) {
                                try {
                                    questionItemJson = questionItemJsonArr.getJSONObject(loop);
                                } catch (JSONException e) {
                                    // The reset sits in the catch because getJSONObject throws
                                    // before assigning; without it the previous question would be
                                    // parsed and added again.
                                    questionItemJson = null;
                                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                                }
                                if (questionItemJson != null) {
                                    QuestionEntity question = parseQuestion(questionItemJson);
                                    if (null != question) {
                                        userQuestionList.getQuestionList().add(question);
                                    }
                                }
                            } // end for
                        } // end if (questionItemJsonArr != null && questionItemJsonArr.length() > 0)
                        // Set whenever list exists and is non-null, even when every item was
                        // skipped.
                        result.setData(userQuestionList);
                    } // end if (!dataObj.isNull("list"))
                } // end if (dataObj.has("list"))
            } // end if (!jsonObj.isNull("data"))
        } // end if (jsonObj.has("data"))
        return result;
    }
}
