/*
 * Converts the reply to a push settings request into an ApiResult carrying a
 * UserSettingPushConfigRsp. The body text is read once and parsed into a root object. The envelope
 * fields code, date, message and redirect are set with fallbacks. When data is present, not JSON
 * null and parseable, its openPush value becomes a single boolean on the response. A null body, a
 * null string or an unparseable root return null. Unparseable data returns the envelope alone.
 */
package com.gallezo.youguo.user.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.user.UserSettingPushConfigRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

// 推送设置
public class UserSettingPushConfigParser extends AbstractResponseConverter<ApiResult<UserSettingPushConfigRsp>> {

    /**
     * Log tag for this parser's messages.
     */
    private String tag = "UserSettingPushConfigParser";

    public UserSettingPushConfigParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<UserSettingPushConfigRsp> convert(ResponseBody responseBody) throws IOException {
        // A missing body yields null rather than an ApiResult.
        if (responseBody == null) {
            LogController.logInfoWithTag(tag, "UserSettingPushConfigParser  failed, ResponseBody is null");
            return null;
        }

        String jsonStr = "";
        try {
            jsonStr = responseBody.string();
            if (null == jsonStr) {
                LogController.logInfoWithTag(tag, "UserSettingPushConfigParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // The error is logged only, and conversion continues with jsonStr at its initial
            // value.
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<UserSettingPushConfigRsp> apiResult = new ApiResult<>();

        JSONObject rootObject = parseJsonObject(jsonStr);
        // null from parseJsonObject is treated as an unreadable reply and returned as null.
        if (rootObject == null) return null;

        // code defaults to 0 and date to the current time when they are missing or do not convert.
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(rootObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(rootObject, "date", ""), System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(rootObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(rootObject, "redirect", ""));
        // Both checks are needed so that a data key holding JSON null is not parsed.
        if (rootObject.has("data") && !rootObject.isNull("data")) {
            JSONObject dataJson = parseJsonObject(getStringOrDefault(rootObject, "data", ""));
            // If data does not parse as an object, the result keeps only its envelope fields.
            if (dataJson == null) return apiResult;
            UserSettingPushConfigRsp userSettingPushConfigRsp = new UserSettingPushConfigRsp();
            // Push is on only when openPush converts to exactly 1: "1" gives true, while "0" or
            // any other number gives false.
            userSettingPushConfigRsp.setIsOpenPush(CommonUtils.formatStringToInteger(dataJson.optString("openPush"), 0) == 1);
            apiResult.setData(userSettingPushConfigRsp);
        }
        return apiResult;
    }
}
