/*
 * Converts a topic-search response body into an ApiResult carrying a SearchTopicListRsp. After
 * copying the header fields code, date, message and redirect from the outer object, convert parses
 * the "data" object's "list" array. It passes each element that reads as a JSON object to
 * parseTopic and appends the resulting TopicEntity to the topic list.
 */
package com.gallezo.youguo.search.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.search.SearchTopicListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.CommonUtils;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTopicListParser extends AbstractResponseConverter<ApiResult<SearchTopicListRsp>> {
    private String tag = "SearchTopicListParser";

    public SearchTopicListParser(Gson gson) {
        super(gson);
    }

    /**
     * Builds a TopicEntity from one element's topicId, topicName and threadCount. Absent string
     * keys give optString's empty string, and threadCount is converted with 0 as the fallback
     * argument.
     */
    private TopicEntity parseTopic(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        TopicEntity topicEntity = new TopicEntity();
        topicEntity.setId(jsonObject.optString("topicId"));
        topicEntity.setName(jsonObject.optString("topicName"));
        topicEntity.setThreadCount(CommonUtils.formatStringToInteger(jsonObject.optString("threadCount"), 0));
        return topicEntity;
    }

    @Override
    public ApiResult<SearchTopicListRsp> convert(ResponseBody body) throws IOException {
        if (body == null) {
            LogController.logInfoWithTag(tag, "SearchTopicListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            // A read failure is only logged; jsonstr keeps its initial value and parsing continues
            // with it below.
            jsonstr = body.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "SearchTopicListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<SearchTopicListRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = this.parseJsonObject(jsonstr);
        if (jsonObject == null) {
            return null;
        }
        String codestr = getStringOrDefault(jsonObject, "code", "");
        apiResult.setCode(CommonUtils.formatStringToInteger(codestr, 0));

        String dateStr = getStringOrDefault(jsonObject, "date", "");
        long date = parseDateMillis(dateStr, System.currentTimeMillis());
        // A missing or unparsable date field falls back to the current time at conversion.
        apiResult.setTime(date);

        String message = getStringOrDefault(jsonObject, "message", "");
        apiResult.setMessage(message);

        String redirect = getStringOrDefault(jsonObject, "redirect", "");
        apiResult.setRedirect(redirect);

        //解析data
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            String dataStr = getStringOrDefault(jsonObject, "data", "");
            JSONObject jsonObjectData = parseJsonObject(dataStr);
            if (jsonObjectData != null && jsonObjectData.has("list") && !jsonObjectData.isNull("list")) {
                SearchTopicListRsp rsp = new SearchTopicListRsp();
                JSONArray jsonArray = null;
                try {
                    // The list is read back as JSON text and parsed again; a JSONException is
                    // logged and leaves jsonArray null, so no topics are added.
                    jsonArray = parseJsonArray(jsonObjectData.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    int length = jsonArray.length();
                    // cleared on a failed read, so that item is skipped
                    JSONObject thread = null;
                    for (int i = 0; i < length; i++) {
                        try {
                            thread = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                            // For a list holding an object and then a number, getJSONObject throws
                            // on the number, thread becomes null, and only one topic is added
                            // rather than the first one twice.
                            thread = null;
                        }
                        if (thread != null) {
                            TopicEntity topicEntity = parseTopic(thread);
                            if (topicEntity != null) {
                                rsp.getTopicList().add(topicEntity);
                            }
                        }
                    }
                }
                // The response is attached whenever data has a non-null list key, even with zero
                // topics added; without that key the result carries only the header fields.
                apiResult.setData(rsp);
            }
        }
        return apiResult;
    }
}
