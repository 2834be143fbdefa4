/*
 * Parses a JSON response into an ApiResult holding questions, each optionally paired with one
 * answer. convert copies the envelope fields code, date, message and redirect, then passes each
 * element of data.list to parseQuestion. parseQuestion fills in the question's id, title and
 * thread count. When an answer object is present, it builds a ThreadEntity holding the answer's
 * id, content, images and author, and attaches it with setThread. Missing or JSON-null parts are
 * skipped and JSON errors are logged, so a question is kept even when its answer is malformed.
 */
package com.gallezo.youguo.bbs.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.QuestionWithAnswerListRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionWithAnswerListParser extends AbstractResponseConverter<ApiResult<QuestionWithAnswerListRsp>> {

    /**
     * Log tag for every message this converter writes.
     */
    private String tag = "BBSQuestionWithAnswerListParser";

    public QuestionWithAnswerListParser(Gson gson) {
        super(gson);
    }

    /**
     * Returns null only for a null input. An element without an answer still yields a question,
     * just with no thread set.
     */
    private QuestionEntity parseQuestion(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        QuestionEntity item = new QuestionEntity();
        item.setQid(jo.optString("questionId"));
        item.setTitle(jo.optString("title"));
        // threadCount is converted with 0 passed as the default, so a missing value gives 0.
        item.setThreadCount(CommonUtils.formatStringToInteger(jo.optString("threadCount"), 0));
        if (jo.has("answer") && !jo.isNull("answer")) {
            // The answer object is read as a string and parsed again. If that parse gives null, no
            // thread is attached at all.
            JSONObject answer = parseJsonObject(getStringOrDefault(jo, "answer", ""));
            if (answer != null) {
                ThreadEntity thread = new ThreadEntity();
                // Only tid and content are read as scalar fields of the answer; its images and
                // user follow below.
                thread.setTid(answer.optString("tid"));
                thread.setContent(answer.optString("content"));

                //images
                if (answer.has("images") && !answer.isNull("images")) {
                    // Each non-empty string in images becomes an ImageEntity with the same full
                    // and thumbnail URL. A JSONException ends the image loop but keeps images
                    // already added.
                    final String items = answer.optString("images", "");
                    JSONArray array;
                    try {
                        array = parseJsonArray(items);
                        if (null != array && array.length() > 0) {
                            int len = array.length();
                            for (int i = 0; i < len; i++) {
                                String img = array.getString(i);
                                if (!TextUtils.isEmpty(img)) {
                                    ImageEntity image = new ImageEntity();
                                    image.setImageUrl(img);
                                    image.setThumbUrl(img);
                                    thread.getImgList().add(image);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        LogController.errorWithTag(tag, "parserQuestionWithAnswerListItemJson() e = " + e.getMessage());
                    }
                }

                //user
                if (answer.has("user") && !answer.isNull("user")) {
                    // The author is parsed again from its string form. officialFlag equal to 1
                    // sets the leader flag, and a missing or other value clears it.
                    JSONObject user = parseJsonObject(getStringOrDefault(answer, "user", ""));
                    if (user != null) {
                        UserInfoEntity uinfo = new UserInfoEntity();
                        uinfo.setUserId(user.optString("id"));
                        uinfo.setUserName(user.optString("name"));
                        uinfo.setUserPortrait(user.optString("avatarUrl"));
                        uinfo.setLeader(CommonUtils.formatStringToInteger(user.optString("officialFlag"), 0) == 1);
                        thread.setUser(uinfo);
                    }
                }
                // The thread is attached even if images and user both failed, so it may carry only
                // tid and content.
                item.setThread(thread);
            }
        }
        return item;

    }

    @Override
    public ApiResult<QuestionWithAnswerListRsp> convert(ResponseBody originResponseBody) throws IOException {
        if (originResponseBody == null) {
            // A null body gives a null result, not an ApiResult with an error code.
            LogController.logInfoWithTag(tag, "BBSQuestionWithAnswerListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            // string() consumes the body, so it is read exactly once. On an IOException the error
            // is logged and jsonstr stays empty.
            jsonstr = originResponseBody.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BBSQuestionWithAnswerListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<QuestionWithAnswerListRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        // A top-level object that cannot be parsed also gives a null result.
        if (jsonObject == null) {
            return null;
        }
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""), System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(jsonObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            JSONObject dataObj = parseJsonObject(getStringOrDefault(jsonObject, "data", ""));
            // data is set only when data parses and holds a non-null list; otherwise only the
            // envelope fields come back.
            if (dataObj != null && dataObj.has("list") && !dataObj.isNull("list")) {
                QuestionWithAnswerListRsp rsp = new QuestionWithAnswerListRsp();
                JSONArray array = null;
                try {
                    array = parseJsonArray(dataObj.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                }
                if (array != null && array.length() > 0) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = null;
                        try {
                            // A JSONException at one index is logged and that element skipped, so
                            // later questions are still read.
                            obj = array.getJSONObject(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (obj != null) {
                            QuestionEntity question = parseQuestion(obj);
                            if (question != null) {
                                rsp.getQuestionList().add(question);
                            }
                        }
                    }
                }
                // Set even when the list failed to parse or was empty, in which case no questions
                // were added.
                apiResult.setData(rsp);
            }
        }
        return apiResult;
    }
}
