/*
 * Converts a response body into an ApiResult holding a ThreadRecommendSendResultListRsp. convert
 * reads the body, copies the envelope fields code, date, message and redirect, then passes each
 * object in data.list to parseThread. parseThread keeps a lighter thread shape than the thread
 * parsers elsewhere in this package: id, title, content, creation time, type, images, topic and
 * author, with no counters, flags, groups or promotion.
 */
package com.gallezo.youguo.bbs.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadRecommendSendResultListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadRecommendSendResultListParser extends AbstractResponseConverter<ApiResult<ThreadRecommendSendResultListRsp>> {
    private String logTag = "BBSThreadRecommendSendResultListParser";

    public ThreadRecommendSendResultListParser(Gson gson) {
        super(gson);
    }

    /**
     * convert reads the body text once and walks it with org.json; it returns null when the body
     * or its text is null or when the text yields no JSONObject, otherwise a result whose data is
     * set only if data.list exists.
     */
    @Override
    public ApiResult<ThreadRecommendSendResultListRsp> convert(ResponseBody value) throws IOException {

        if (value == null) {
            LogController.logInfoWithTag(logTag, "BBSThreadRecommendSendResultListParser  failed, ResponseBody is null");
            return null;
        }

        // Left as "" when reading throws, so that logged failure is then settled by
        // parseJsonObject below.
        String jsonstring = "";
        try {
            jsonstring = value.string();

            if (jsonstring == null) {
                LogController.logInfoWithTag(logTag, "BBSThreadRecommendSendResultListParser  failed, jsonstr is null");
                return null;
            }

        } catch (IOException e) {
            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
        }

        ApiResult<ThreadRecommendSendResultListRsp> result = new ApiResult<ThreadRecommendSendResultListRsp>();
        JSONObject baseJson = parseJsonObject(jsonstring);
        if (baseJson == null) {
            return null;
        }
        String code = getStringOrDefault(baseJson, "code", "");
        result.setCode(CommonUtils.formatStringToInteger(code, 0));
        // The date passes through parseDateMillis with the current time given as the default for
        // an absent or unreadable value.
        result.setTime(parseDateMillis(getStringOrDefault(baseJson, "date", ""), System.currentTimeMillis()));
        result.setMessage(getStringOrDefault(baseJson, "message", ""));
        result.setRedirect(getStringOrDefault(baseJson, "redirect", ""));

        // A data key that is absent or JSON null returns the envelope alone; so does a data value
        // that yields no object or lacks list.
        if (baseJson.has("data") && !baseJson.isNull("data")) {
            JSONObject dataJson = parseJsonObject(getStringOrDefault(baseJson, "data", ""));
            if (dataJson != null && dataJson.has("list") && !dataJson.isNull("list")) {
                ThreadRecommendSendResultListRsp rsp = new ThreadRecommendSendResultListRsp();
                JSONArray listArr = null;
                try {
                    // A JSONException here is logged and leaves listArr null; the empty rsp is
                    // still attached below, so callers get an empty thread list.
                    listArr = parseJsonArray(dataJson.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                }
                if (listArr != null && listArr.length() > 0) {
                    int size = listArr.length();
                    JSONObject threadJson = null;
                    for (int i = 0; i < size; i++) {
                        // Cleared on every pass so a failing getJSONObject cannot carry the
                        // earlier element forward and add it twice.
                        threadJson = null;
                        try {
                            threadJson = listArr.getJSONObject(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                        }
                        if (threadJson != null) {
                            ThreadEntity entity = parseThread(threadJson);
                            if (entity != null)
                                rsp.getThreadList().add(entity);
                        }
                    }

                }
                result.setData(rsp);
            }
        }
        return result;
    }

    /**
     * Returns null only for null input; otherwise every nested part is optional and decided by has
     * plus !isNull.
     */
    private ThreadEntity parseThread(JSONObject threadJsonTemp) {
        if (threadJsonTemp == null) {
            return null;
        }
        ThreadEntity entity = new ThreadEntity();
        entity.setTid(threadJsonTemp.optString("tid"));
        entity.setTitle(threadJsonTemp.optString("title"));
        entity.setContent(threadJsonTemp.optString("content"));
        // The current time is passed as the default when createTime is missing or unreadable; type
        // converts with 0 as its default.
        entity.setCreatTime(parseDateMillis(threadJsonTemp.optString("createTime"), System.currentTimeMillis()));
        entity.setType(CommonUtils.formatStringToInteger(threadJsonTemp.optString("type"), 0));
        if (threadJsonTemp.has("images") && !threadJsonTemp.isNull("images")) {
            JSONArray imgsJson = null;
            try {
                // One try wraps the loop, so a JSONException on an entry drops that entry and all
                // later ones while keeping earlier images; each non-empty string fills both the
                // image and the thumbnail URL.
                imgsJson = parseJsonArray(threadJsonTemp.optString("images", ""));
                if (imgsJson != null && imgsJson.length() > 0) {
                    int imgSize = imgsJson.length();
                    for (int j = 0; j < imgSize; j++) {
                        String object = imgsJson.getString(j);
                        if (!TextUtils.isEmpty(object)) {
                            ImageEntity img = new ImageEntity();
                            img.setImageUrl(object);
                            img.setThumbUrl(object);
                            entity.getImgList().add(img);
                        }
                    }
                }
            } catch (JSONException e) {
                LogController.errorWithTag(logTag, "parserThreadRecommendSendResultListItemJson() e = " + e.getMessage());
            }
        }
        // A topic exists only when topicId is present and non-null; a missing topicName reads as
        // "".
        if (threadJsonTemp.has("topicId") && !threadJsonTemp.isNull("topicId")) {
            TopicEntity topicEntity = new TopicEntity();
            topicEntity.setId(threadJsonTemp.optString("topicId"));
            topicEntity.setName(threadJsonTemp.optString("topicName"));
            entity.setTopic(topicEntity);
        }

        if (threadJsonTemp.has("user") && !threadJsonTemp.isNull("user")) {
            JSONObject userJson = parseJsonObject(getStringOrDefault(threadJsonTemp, "user", ""));
            if (userJson != null) {
                UserInfoEntity user = new UserInfoEntity();
                user.setUserId(userJson.optString("id"));
                user.setUserName(userJson.optString("name"));
                user.setUserPortrait(userJson.optString("avatarUrl"));
                // Only an officialFlag of 1 sets the leader mark; "0" or "2" leave it false, and 0
                // is the default for unreadable text.
                user.setLeader(CommonUtils.formatStringToInteger(userJson.optString("officialFlag"), 0) == 1);
                entity.setUser(user);
            }
        }
        return entity;
    }

}
