/*
 * Builds an ApiResult holding a SendQuestionRsp from the server's reply to creating a question.
 * The body text is read once and parsed into a root JSON object. The envelope fields code, date,
 * message and redirect are copied onto the result. When a non-null data object parses, its id is
 * placed in a QuestionEntity inside the response. A null body, a null string or a root that fails
 * to parse all return null rather than an ApiResult.
 */
package com.gallezo.youguo.send.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.send.SendQuestionRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

// 新增提问
public class SendQuestionParser extends AbstractResponseConverter<ApiResult<SendQuestionRsp>> {

    /**
     * Log tag used for every message this parser writes.
     */
    private String tag = "SendQuestionParser";

    public SendQuestionParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<SendQuestionRsp> convert(ResponseBody responseBody) throws IOException {
        // No body means no result at all; null is returned instead of an ApiResult with an error
        // code.
        if (responseBody == null) {
            LogController.logInfoWithTag(tag, "SendQuestionParser  failed, ResponseBody is null");
            return null;
        }

        String jsonStr = "";
        try {
            jsonStr = responseBody.string();
            if (null == jsonStr) {
                LogController.logInfoWithTag(tag, "SendQuestionParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // The exception is swallowed after logging, so flow continues with jsonStr still
            // holding its initial value.
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<SendQuestionRsp> apiResult = new ApiResult<>();

        JSONObject rootObject = parseJsonObject(jsonStr);
        // A root that parseJsonObject cannot produce is treated as an unreadable reply and
        // returned as null.
        if (rootObject == null) return null;

        // Missing fields fall back to code 0, the current time for date, and empty strings for
        // message and redirect.
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(rootObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(rootObject, "date", ""), System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(rootObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(rootObject, "redirect", ""));
        // Both has() and isNull() are checked because a key present with JSON null must not be
        // parsed as data.
        if (rootObject.has("data") && !rootObject.isNull("data")) {
            JSONObject dataJson = parseJsonObject(getStringOrDefault(rootObject, "data", ""));
            // If data does not parse as an object, the envelope is still returned, just without a
            // payload.
            if (dataJson == null) {
                return apiResult;
            }
            SendQuestionRsp sendQuestionRsp = new SendQuestionRsp();
            QuestionEntity questionEntity = new QuestionEntity();
            // The question id arrives under the key "id", not "qid"; optString gives an empty
            // string when it is missing.
            questionEntity.setQid(dataJson.optString("id"));
            sendQuestionRsp.setQuestionEntity(questionEntity);
            apiResult.setData(sendQuestionRsp);
        }
        return apiResult;
    }
}
