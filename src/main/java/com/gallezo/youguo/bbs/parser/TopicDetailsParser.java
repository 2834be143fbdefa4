/*
 * Converts a topic detail response body into an ApiResult holding a TopicDetailsRsp with one
 * TopicEntity. convert fills the envelope fields, then maps the data object's topic id, name,
 * description, counts and follow flag, plus the optional share block, onto that entity.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.TopicDetailsRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

public class TopicDetailsParser extends AbstractResponseConverter<ApiResult<TopicDetailsRsp>> {
    private String logTag = "BBSTopicDetailsParser";

    public TopicDetailsParser(Gson gson) {
        super(gson);
    }

    /**
     * Returns null when the body or its text is null or the text yields no JSONObject; otherwise
     * it returns the envelope, with data attached only when data parses to an object.
     */
    @Override
    public ApiResult<TopicDetailsRsp> convert(ResponseBody value) throws IOException {

        if (value == null) {
            LogController.logInfoWithTag(logTag, "BBSTopicDetailsParser  failed, ResponseBody is null");
            return null;
        }

        // Remains "" when string() throws, so the logged read failure is settled by
        // parseJsonObject below.
        String jsonstring = "";
        try {
            jsonstring = value.string();

            if (jsonstring == null) {
                LogController.logInfoWithTag(logTag, "BBSTopicDetailsParser  failed, jsonstr is null");
                return null;
            }

        } catch (IOException e) {
            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
        }

        ApiResult<TopicDetailsRsp> result = new ApiResult<TopicDetailsRsp>();
        JSONObject baseJson = parseJsonObject(jsonstring);
        if (baseJson == null) {
            return null;
        }
        String code = getStringOrDefault(baseJson, "code", "");
        result.setCode(CommonUtils.formatStringToInteger(code, 0));
        result.setTime(parseDateMillis(getStringOrDefault(baseJson, "date", ""), System.currentTimeMillis()));
        result.setMessage(getStringOrDefault(baseJson, "message", ""));
        result.setRedirect(getStringOrDefault(baseJson, "redirect", ""));

        if (baseJson.has("data") && !baseJson.isNull("data")) {
            JSONObject dataJson = parseJsonObject(getStringOrDefault(baseJson, "data", ""));
            // A data value that yields no object ends early, with the envelope fields already set
            // and no TopicDetailsRsp.
            if (dataJson == null) {
                return result;
            }
            TopicDetailsRsp rsp = new TopicDetailsRsp();
            TopicEntity topicEntity = new TopicEntity();
            topicEntity.setId(dataJson.optString("topicId"));
            topicEntity.setName(dataJson.optString("topicName"));
            topicEntity.setDesc(dataJson.optString("description"));
            // Counts may arrive as text or numbers and convert with 0 as the default; isFollow
            // marks the topic followed only when it equals 1, so "2" leaves it false.
            topicEntity.setThreadCount(CommonUtils.formatStringToInteger(dataJson.optString("threadCount"), 0));
            topicEntity.setFollowCount(CommonUtils.formatStringToInteger(dataJson.optString("followCount"), 0));
            topicEntity.setFollow(CommonUtils.formatStringToInteger(dataJson.optString("isFollow"), 0) == 1);

            // Share fields are set only from a present, non-null share value that parses to an
            // object; otherwise they keep whatever TopicEntity starts with.
            if (dataJson.has("share") && !dataJson.isNull("share")) {
                JSONObject shareJson = parseJsonObject(getStringOrDefault(dataJson, "share", ""));
                if (shareJson != null) {
                    topicEntity.setShareDesc(shareJson.optString("desc"));
                    topicEntity.setShareImg(shareJson.optString("imgUrl"));
                    topicEntity.setShareTitle(shareJson.optString("title"));
                    topicEntity.setShareUrl(shareJson.optString("url"));
                }
            }
            rsp.setTopicEntity(topicEntity);
            result.setData(rsp);
        }
        return result;
    }
}
