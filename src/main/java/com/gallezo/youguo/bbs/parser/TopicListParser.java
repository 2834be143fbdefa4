/*
 * Converts the topic-list response body into an ApiResult carrying a TopicListRsp. The flow
 * matches the other list parsers here: read the body as text, fill code, time, message and
 * redirect from the top level, then parse data and its list from their JSON text. Each list
 * element becomes a TopicEntity with id, name and thread count. Malformed elements are logged and
 * dropped. A null body or unparsable top-level text returns null rather than a partial result.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.TopicListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取话题列表Parser
 */
public class TopicListParser extends AbstractResponseConverter<ApiResult<TopicListRsp>> {

    /**
     * Log tag used for this parser's info and error messages.
     */
    private String tag = "BBSTopicListParser";

    public TopicListParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<TopicListRsp> convert(ResponseBody value) throws IOException {
        if (value == null) {
            LogController.logInfoWithTag(tag, "BBSTopicListParser  failed, ResponseBody is null");
            return null;
        }

        String jsonstr = "";
        try {
            // A read failure is only logged. Parsing continues on the empty string that jsonstr
            // started with, and the null check applies only when string() returns normally.
            jsonstr = value.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BBSTopicListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<TopicListRsp> apiResult = new ApiResult<>();

        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (jsonObject == null) {
            return null;
        }
        String code = getStringOrDefault(jsonObject, "code", "");
        // For example, a code of "0" and a missing code both end up as 0, since 0 is the fallback
        // handed to formatStringToInteger.
        apiResult.setCode(CommonUtils.formatStringToInteger(code, 0));

        String date = getStringOrDefault(jsonObject, "date", "");
        apiResult.setTime(parseDateMillis(date, System.currentTimeMillis()));

        String message = getStringOrDefault(jsonObject, "message", "");
        apiResult.setMessage(message);

        String redirect = getStringOrDefault(jsonObject, "redirect", "");
        apiResult.setRedirect(redirect);

        // An absent or JSON-null data field leaves the result's data untouched. The result is
        // still returned with its top-level fields filled in.
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            String data = getStringOrDefault(jsonObject, "data", "");
            JSONObject dataJson = parseJsonObject(data);

            if (dataJson != null && dataJson.has("list") && !dataJson.isNull("list")) {
                TopicListRsp topicListRsp = new TopicListRsp();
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
                            // Clearing itemObject makes parseTopic return null for this index, so
                            // the element is skipped instead of repeating the previous topic.
                            itemObject = null;
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }

                        TopicEntity topicEntity = parseTopic(itemObject);
                        if (topicEntity != null) {
                            topicListRsp.getTopicList().add(topicEntity);
                        }
                    }
                }
                // Set whenever list is present and non-null, even if it failed to parse or held no
                // objects, in which case the topic list is empty.
                apiResult.setData(topicListRsp);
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
        // threadCount text is converted to an int, with 0 when it cannot be read as a number.
        topicEntity.setThreadCount(CommonUtils.formatStringToInteger(itemJsonObject.optString("threadCount"), 0));

        return topicEntity;
    }
}
