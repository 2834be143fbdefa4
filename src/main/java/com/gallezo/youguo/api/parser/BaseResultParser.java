/*
 * Converts a response body into an ApiResult that holds only the envelope: code, time from "date",
 * message and redirect. The "data" field is never read here. A null body or a body that does not
 * parse to a JSON object gives null. A read failure is only logged, and parsing goes on with the
 * empty string.
 */
package com.gallezo.youguo.api.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 基类解析器 code date message redirect
 */
public class BaseResultParser
        extends AbstractResponseConverter<ApiResult> {
    private String tag = "BaseResultParser";

    /**
     * The JSON keys of the envelope fields, read by convert.
     */
    private String codeKey = "code";
    private String messageKey = "message";
    private String messagesKey = "messages";
    private String dataKey = "data";
    private String dateKey = "date";
    private String redirectKey = "redirect";

    public BaseResultParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult convert(ResponseBody responseBody) throws IOException {
        if (responseBody == null) {
            LogController.logInfoWithTag(tag, "BaseResultParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            jsonstr = responseBody.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BaseResultParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult apiResult = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (jsonObject == null) {
            return null;
        }
        // The code is read as a string and turned into an int, with 0 as the fallback, so a
        // missing or non-numeric code becomes 0.
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, codeKey, ""), 0));
        // The current time is passed as the fallback, so a missing or unreadable date still yields
        // a time.
        apiResult.setTime(parseDateMillis(getStringOrDefault(jsonObject, dateKey, ""),System.currentTimeMillis()));
        // "message" wins over "messages" when both are present. If neither is present, the message
        // is left unset.
        if (jsonObject.has(messageKey)) {
            apiResult.setMessage(getStringOrDefault(jsonObject, messageKey, ""));
        }else if (jsonObject.has(messagesKey)) {
            apiResult.setMessage(getStringOrDefault(jsonObject, messagesKey, ""));
        }
        apiResult.setRedirect(getStringOrDefault(jsonObject, redirectKey, ""));
        return apiResult;
    }
}
