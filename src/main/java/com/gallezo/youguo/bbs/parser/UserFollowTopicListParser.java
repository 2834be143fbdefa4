/*
 * Converts the followed-topics response body into an ApiResult holding a UserFollowTopicListRsp,
 * using org.json. convert reads the body once and fills code, time, message and redirect from the
 * top level. It then passes each object in data.list to parseTopic and collects the non-null
 * results. Malformed items are logged under tag and skipped one at a time.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.bbs.response.UserFollowTopicListRsp;
import com.gallezo.youguo.entity.bbs.TopicEntity;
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
 * 关注话题列表 Parser
 */
public class UserFollowTopicListParser extends AbstractResponseConverter<ApiResult<UserFollowTopicListRsp>> {

    /**
     * Log tag passed to every LogController call in this converter.
     */
    private String tag = "BBSUserFollowTopicListParser";

    /**
     * The Gson instance is only passed to the superclass; parsing here uses org.json.
     */
    public UserFollowTopicListParser(Gson gson) {
        super(gson);
    }

    /**
     * 话题列表相关 BEGIN
     * ****************************************************************************************************************
     */
    private TopicEntity parseTopic(JSONObject topicInfo) {
        // Topics in this response carry topicId, topicName and threadCount. Missing strings become
        // empty and threadCount uses 0 as the conversion fallback. Returns null only for null
        // input, which convert never passes.
        if (null == topicInfo) {
            return null;
        }

        TopicEntity topic = new TopicEntity();
        String id = topicInfo.optString("topicId");
        topic.setId(id);
        String name = topicInfo.optString("topicName");
        topic.setName(name);
        String threadCountStr = topicInfo.optString("threadCount");
        int threadCount = CommonUtils.formatStringToInteger(threadCountStr, 0);
        topic.setThreadCount(threadCount);

        return topic;
    }
    /*
     ****************************************************************************************************************
     * 话题列表相关 END
     */

    @Override
    public ApiResult<UserFollowTopicListRsp> convert(ResponseBody value) throws IOException {
        // Returns null for a null input, for a null string() result, or when the top-level JSON does
        // not parse. Otherwise code, time, message and redirect are always filled.
        if (null == value) {
            LogController.logInfoWithTag(tag, "BBSUserFollowTopicListParser " + " failed, ResponseBody is null");
            return null;
        }
        // If string() throws, jsonstr stays empty and is still parsed; only a null parse result
        // ends convert with null.
        String jsonstr = "";
        try {
            // string() consumes the body, so the body is read exactly once here.
            jsonstr = value.string();
            if (null == jsonstr) {
                LogController.logInfoWithTag(tag, "BBSUserFollowTopicListParser " + " failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        // Created before parsing and dropped if the top-level object fails to parse.
        ApiResult<UserFollowTopicListRsp> result = new ApiResult<UserFollowTopicListRsp>();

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
                // data is parsed again from its text form. The result's data is set only when a
                // non-null list key exists, and then always, even with zero topics.
                String dataStr = getStringOrDefault(jsonObj, "data", "");
                JSONObject dataObj = parseJsonObject(dataStr);
                // 是否存在列表数据
                if (null != dataObj && dataObj.has("list")) {
                    if (!dataObj.isNull("list")) {
                        // 关注话题列表
                        UserFollowTopicListRsp userFollowTopicList = new UserFollowTopicListRsp();
                        JSONArray topicItemJsonArr = null;
                        try {
                            // A parse failure here is logged and leaves the array null, so an
                            // empty response object is still set as data.
                            topicItemJsonArr = parseJsonArray(dataObj.optString("list"));
                        } catch (JSONException e) {
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (topicItemJsonArr != null && topicItemJsonArr.length() > 0) {
                            JSONObject topicItemJson = null;
                            int topicCount = topicItemJsonArr.length();
                            for (int loop = 0; loop < topicCount; loop++) {
                                // Cleared on each pass so a failed getJSONObject skips this
                                // element rather than adding the previous topic again; for example
                                // [{...},1,{...}] gives two topics.
                                topicItemJson = null;
                                try {
                                    topicItemJson = topicItemJsonArr.getJSONObject(loop);
                                } catch (JSONException e) {
                                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                                }
                                if (topicItemJson != null) {
                                    TopicEntity topic = parseTopic(topicItemJson);
                                    if (null != topic) {
                                        userFollowTopicList.getTopicList().add(topic);
                                    }
                                }
                            } // end for
                        } // end if (topicItemJsonArr != null && topicItemJsonArr.length() > 0)
                        result.setData(userFollowTopicList);
                    } // end if (!dataObj.isNull("list"))
                } // end if (dataObj.has("list"))
            } // end if (!jsonObj.isNull("data"))
        } // end if (jsonObj.has("data"))
        // Returned with data unset when data or list is absent, null or not a parsable object.
        return result;
    }
}
