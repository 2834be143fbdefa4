/*
 * Turns an HTTP response body holding the hot-topic list into an ApiResult carrying a
 * TopicHotTopicListRsp. convert reads the whole body as text and copies the top-level code, date,
 * message and redirect into the result. It then parses data and its list field, each stored as
 * JSON text and parsed a second time, and hands every list element to parseTopic. Elements that
 * are not JSON objects are logged and skipped, so one bad entry does not drop the rest. A null
 * body, or text that does not parse to an object, yields null instead of a result.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.TopicHotTopicListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取热门话题列表Parser
 */
public class HotTopicListParser extends AbstractResponseConverter<ApiResult<TopicHotTopicListRsp>> {

    /**
     * Log tag passed with every message this parser writes.
     */
    private String tag = "BBSTopicHotTopicListParser";

    public HotTopicListParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<TopicHotTopicListRsp> convert(ResponseBody value) throws IOException {
        if (value == null) {
            LogController.logInfoWithTag(tag, "BBSTopicHotTopicListParser  failed, ResponseBody is null");
            return null;
        }

        String jsonstr = "";
        try {
            // An IOException here is logged, not rethrown, so jsonstr keeps its empty initial text
            // and still goes on to parseJsonObject below.
            jsonstr = value.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BBSTopicHotTopicListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<TopicHotTopicListRsp> apiResult = new ApiResult<>();

        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (jsonObject == null) {
            return null;
        }
        String code = getStringOrDefault(jsonObject, "code", "");
        // The code text becomes an int, with 0 passed in as the fallback for text that cannot be
        // read as a number.
        apiResult.setCode(CommonUtils.formatStringToInteger(code, 0));

        String date = getStringOrDefault(jsonObject, "date", "");
        // The current time is passed as the fallback when the date text cannot be turned into
        // milliseconds.
        apiResult.setTime(parseDateMillis(date, System.currentTimeMillis()));

        String message = getStringOrDefault(jsonObject, "message", "");
        apiResult.setMessage(message);

        String redirect = getStringOrDefault(jsonObject, "redirect", "");
        apiResult.setRedirect(redirect);

        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            String data = getStringOrDefault(jsonObject, "data", "");
            JSONObject dataJson = parseJsonObject(data);

            // Data is set only when data parses to an object with a non-null list. Otherwise the
            // result holds just the top-level fields, while an empty list still sets an empty
            // response.
            if (dataJson != null && dataJson.has("list") && !dataJson.isNull("list")) {
                TopicHotTopicListRsp topicHotTopicListRsp = new TopicHotTopicListRsp();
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
                            // The reset is needed because itemObject outlives each pass. Without
                            // it, a failed element would reuse the previous object and add that
                            // topic twice.
                            itemObject = null;
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }

                        TopicEntity topicEntity = parseTopic(itemObject);
                        if (topicEntity != null) {
                            topicHotTopicListRsp.getTopicList().add(topicEntity);
                        }
                    }
                }

                apiResult.setData(topicHotTopicListRsp);
            }
        }
        return apiResult;
    }

    private TopicEntity parseTopic(JSONObject itemJsonObject) {
        if (itemJsonObject == null) {
            return null;
        }
        TopicEntity topicEntity = new TopicEntity();

        topicEntity.setId(itemJsonObject.optString("topicId"));
        topicEntity.setName(itemJsonObject.optString("topicName"));
        // The icon text is stored as an int in the entity's tag, with 0 as the fallback.
        topicEntity.setTag(CommonUtils.formatStringToInteger(itemJsonObject.optString("icon"), 0));

        return topicEntity;
    }
}
