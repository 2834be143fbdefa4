/*
 * Converts the followed-question list response body into an ApiResult carrying a
 * UserFollowQuestionListRsp. convert follows the same steps as the other list parsers: read the
 * text, fill code, time, message and redirect, then parse data and its list as JSON text. Each
 * list element goes to parseQuestion, which copies the question fields and, when an answer object
 * is present, builds a ThreadEntity for it. Unreadable elements are logged and dropped, and a null
 * body or unparsable body text yields null.
 */
package com.gallezo.youguo.bbs.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.UserFollowQuestionListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户关注问题列表Parser
 */
public class UserFollowQuestionListParser extends AbstractResponseConverter<ApiResult<UserFollowQuestionListRsp>> {

    /**
     * Tag passed to the log calls of this parser.
     */
    private String tag = "BBSUserFollowQuestionListParser";

    public UserFollowQuestionListParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<UserFollowQuestionListRsp> convert(ResponseBody value) throws IOException {
        if (value == null) {
            LogController.logInfoWithTag(tag, "BBSUserFollowQuestionListParser  failed, ResponseBody is null");
            return null;
        }

        String jsonstr = "";
        try {
            // The IOException is logged here and not rethrown. Parsing continues on jsonstr's
            // empty starting value.
            jsonstr = value.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BBSUserFollowQuestionListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<UserFollowQuestionListRsp> apiResult = new ApiResult<>();

        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (jsonObject == null) {
            return null;
        }

        String code = getStringOrDefault(jsonObject, "code", "");
        // Code text is converted to an int with 0 as the fallback value.
        apiResult.setCode(CommonUtils.formatStringToInteger(code, 0));

        String date = getStringOrDefault(jsonObject, "date", "");
        apiResult.setTime(parseDateMillis(date, System.currentTimeMillis()));

        String message = getStringOrDefault(jsonObject, "message", "");
        apiResult.setMessage(message);

        String redirect = getStringOrDefault(jsonObject, "redirect", "");
        apiResult.setRedirect(redirect);

        // data is re-parsed from its text form, so a data value that is not a JSON object leaves
        // the result without question data.
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            String data = getStringOrDefault(jsonObject, "data", "");
            JSONObject dataJson = parseJsonObject(data);

            // The response is attached whenever list is present and non-null, even when no element
            // could be turned into a question.
            if (dataJson != null && dataJson.has("list") && !dataJson.isNull("list")) {
                UserFollowQuestionListRsp userFollowQuestionListRsp = new UserFollowQuestionListRsp();
                JSONArray jsonArray = null;
                try {
                    String str = dataJson.optString("list");
                    jsonArray = parseJsonArray(str);
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                }

                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject itemObject = null;
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            itemObject = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                            // Without this reset, a failed index would reuse the previous element
                            // and add that question a second time.
                            itemObject = null;
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }

                        QuestionEntity questionEntity = parseQuestion(itemObject);
                        if (questionEntity != null) {
                            userFollowQuestionListRsp.getQuestionList().add(questionEntity);
                        }
                    }
                }
                apiResult.setData(userFollowQuestionListRsp);
            }
        }

        return apiResult;
    }

    /**
     * Builds a QuestionEntity from one list element, and returns null only when the element is
     * null. The question is returned even when it has no answer, in which case no thread is set on
     * it.
     */
    private QuestionEntity parseQuestion(JSONObject itemJsonObject) {
        if (itemJsonObject == null) {
            return null;
        }
        QuestionEntity questionEntity = new QuestionEntity();

        questionEntity.setQid(itemJsonObject.optString("questionId"));
        questionEntity.setTitle(itemJsonObject.optString("title"));
        questionEntity.setThreadCount(CommonUtils.formatStringToInteger(itemJsonObject.optString("threadCount"), 0));

        if (itemJsonObject.has("answer") && !itemJsonObject.isNull("answer")) {
            // The answer is read as text and reparsed. If it is not a JSON object, the question
            // gets no thread and the images and user below are never read.
            JSONObject threadObject = parseJsonObject(getStringOrDefault(itemJsonObject, "answer", ""));

            if (threadObject != null) {
                ThreadEntity threadEntity = new ThreadEntity();

                // Only the answer's id and content come from the answer object itself.
                threadEntity.setTid(threadObject.optString("id"));
                threadEntity.setContent(threadObject.optString("content"));

                // Images and user are read from the question element's own keys, not from the
                // answer object, and are attached to the answer's thread. Each non-empty image URL
                // fills both the image and the thumbnail.
                if (itemJsonObject.has("images") && !itemJsonObject.isNull("images")) {
                    try {
                        String imageListStr = itemJsonObject.optString("images", "");
                        JSONArray imageArray = parseJsonArray(imageListStr);

                        if (imageArray != null && imageArray.length() > 0) {
                            int length = imageArray.length();
                            for (int i = 0; i < length; i++) {
                                String imageUrl = imageArray.getString(i);
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    ImageEntity imageEntity = new ImageEntity();
                                    imageEntity.setImageUrl(imageUrl);
                                    imageEntity.setThumbUrl(imageUrl);
                                    threadEntity.getImgList().add(imageEntity);
                                }
                            }

                        }

                    } catch (JSONException e) {
                        LogController.errorWithTag(tag, "parserUserFollowQuestionListItemJson() e = " + e.getMessage());
                    }
                }

                // The user is attached only if the user text parses to an object. Leader status
                // needs officialFlag to read as 1.
                if (itemJsonObject.has("user") && !itemJsonObject.isNull("user")) {
                    JSONObject userObject = parseJsonObject(getStringOrDefault(itemJsonObject, "user", ""));

                    if (userObject != null) {
                        UserInfoEntity userEntity = new UserInfoEntity();

                        userEntity.setUserId(userObject.optString("id"));
                        userEntity.setUserName(userObject.optString("name"));
                        userEntity.setUserPortrait(userObject.optString("avatarUrl"));
                        userEntity.setLeader(CommonUtils.formatStringToInteger(userObject.optString("officialFlag"), 0) == 1);
                        threadEntity.setUser(userEntity);
                    }
                }
                // The thread is set on the question once built, whether or not any images or user
                // were found.
                questionEntity.setThread(threadEntity);
            }
        }
        return questionEntity;
    }
}
