/*
 * Turns an HTTP response body into an ApiResult that holds one question's details. convert fills
 * the envelope fields code, date, message and redirect, then reads the data object directly into a
 * single QuestionEntity. That entity gets its id, title, content, counts and follow flag, plus an
 * author id, a topic, share texts and the groups the question belongs to. parseGroup builds each
 * group from its id and name, and group entries that fail to parse are logged and skipped.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.QuestionDetailsRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converter for question details. The log tag is its only field, and convert keeps everything else
 * in locals.
 */
public class QuestionDetailsParser extends AbstractResponseConverter<ApiResult<QuestionDetailsRsp>> {
    private String logTag = "BBSQuestionDetailsParser";

    /**
     * The Gson instance is handed to the base converter; this class parses with org.json.
     */
    public QuestionDetailsParser(Gson gson) {
        super(gson);
    }

    /**
     * Returns null only for a null argument. Otherwise it builds a group carrying just the id and
     * name.
     */
    private GroupEntity parseGroup(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        GroupEntity group = new GroupEntity();
        group.setGid(jsonObject.optString("id"));
        group.setName(jsonObject.optString("name"));
        return group;
    }

    @Override
    public ApiResult<QuestionDetailsRsp> convert(ResponseBody value) throws IOException {
        if (null == value) {
            LogController.logInfoWithTag(logTag, "BBSQuestionDetailsParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            // OkHttp's string() consumes and closes the body, so it is read only once.
            jsonstr = value.string();
            if (null == jsonstr) {
                LogController.logInfoWithTag(logTag, "BBSQuestionDetailsParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // The failure is logged, and parsing goes on with the initial empty text.
            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
        }

        ApiResult<QuestionDetailsRsp> result = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (null == jsonObject) {
            return null;
        }
        // code is converted with 0 as the fallback, and the date falls back to the current time.
        result.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        result.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""), System.currentTimeMillis()));
        result.setMessage(getStringOrDefault(jsonObject, "message", ""));
        result.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        // Data is set whenever "data" is present, non-null and parses as an object. No inner "list"
        // key is required.
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            // data is re-parsed from its text, replacing the top-level reference.
            jsonObject = parseJsonObject(getStringOrDefault(jsonObject, "data", ""));
            if (null == jsonObject) {
                return result;
            }
            QuestionDetailsRsp questionDetailsRsp = new QuestionDetailsRsp();
            QuestionEntity questionEntity = new QuestionEntity();
            questionEntity.setQid(jsonObject.optString("id"));
            questionEntity.setTitle(jsonObject.optString("title"));
            questionEntity.setDesc(jsonObject.optString("content"));
            // The server's answerCount is stored as the question's thread count.
            questionEntity.setThreadCount(CommonUtils.formatStringToInteger(jsonObject.optString("answerCount"), 0));
            questionEntity.setFollowCount(CommonUtils.formatStringToInteger(jsonObject.optString("followCount"), 0));
            // Only a value of 1 counts as followed.
            questionEntity.setFollow(CommonUtils.formatStringToInteger(jsonObject.optString("isFollow"), 0) == 1);

            //用户信息
            if (jsonObject.has("userId")) {
                UserInfoEntity userInfoEntity = new UserInfoEntity();
                userInfoEntity.setUserId(jsonObject.optString("userId"));
                questionEntity.setUserInfo(userInfoEntity);
            }

            // 主题
            if (jsonObject.has("topicId")) {
                TopicEntity topicEntity = new TopicEntity();
                topicEntity.setId(jsonObject.optString("topicId"));
                topicEntity.setName(jsonObject.optString("topicName"));
                questionEntity.setTopic(topicEntity);
            }

            //分享信息
            if (jsonObject.has("share") && !jsonObject.isNull("share")) {
                JSONObject shareJson = parseJsonObject(getStringOrDefault(jsonObject, "share", ""));
                if (null != shareJson) {
                    questionEntity.setShareDesc(shareJson.optString("desc"));
                    questionEntity.setShareImg(shareJson.optString("imgUrl"));
                    questionEntity.setShareTitle(shareJson.optString("title"));
                    questionEntity.setShareUrl(shareJson.optString("url"));
                }
            }

            //问题所在的小组
            if (jsonObject.has("groups") && !jsonObject.isNull("groups")) {
                JSONArray groupListArray = null;
                try {
                    // optString gives the groups array as text, and that text is parsed again.
                    groupListArray = parseJsonArray(jsonObject.optString("groups"));
                } catch (JSONException e) {
                    LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                }
                if (null != groupListArray && groupListArray.length() > 0) {
                    int count = groupListArray.length();
                    JSONObject groupJson = null;
                    for (int i = 0; i < count; i++) {
                        groupJson = null;
                        // Per-element try: a bad entry is logged and skipped while the rest are
                        // still read.
                        try {
                            groupJson = groupListArray.getJSONObject(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                        }
                        if (null != groupJson) {
                            GroupEntity groupEntity = parseGroup(groupJson);
                            if (null != groupEntity) {
                                questionEntity.getGroupList().add(groupEntity);
                            }
                        }
                    }
                }
            }
            // The question is attached and set as data even when none of the optional parts were
            // present.
            questionDetailsRsp.setQuestionEntity(questionEntity);
            result.setData(questionDetailsRsp);
        }
        return result;
    }
}
