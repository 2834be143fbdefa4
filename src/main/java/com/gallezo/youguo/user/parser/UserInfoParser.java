/*
 * Maps the reply of a profile request into an ApiResult whose UserInfoRsp holds a filled
 * UserInfoEntity. The body is read once and parsed into a JSON root. Code, date, message and
 * redirect are taken from the root with fallbacks. When a non-null data object parses, identity
 * strings, three counters and an official flag are copied from it. A null body, a null string or
 * an unparseable root give null. A data value that does not parse leaves the envelope without a
 * payload.
 */
package com.gallezo.youguo.user.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.user.UserInfoRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

// 个人信息
public class UserInfoParser extends AbstractResponseConverter<ApiResult<UserInfoRsp>> {

    /**
     * Log tag for this parser.
     */
    private String tag = "UserInfoParser";

    public UserInfoParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<UserInfoRsp> convert(ResponseBody responseBody) throws IOException {
        // A missing body returns null, not an ApiResult.
        if (responseBody == null) {
            LogController.logInfoWithTag(tag, "UserInfoParser  failed, ResponseBody is null");
            return null;
        }

        String jsonStr = "";
        try {
            jsonStr = responseBody.string();
            if (null == jsonStr) {
                LogController.logInfoWithTag(tag, "UserInfoParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // The read error is only logged; convert then continues with the initial jsonStr.
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<UserInfoRsp> apiResult = new ApiResult<>();

        JSONObject rootObject = parseJsonObject(jsonStr);
        if (rootObject == null) return null;

        // code converts with 0 as the fallback; date falls back to the current time in
        // milliseconds.
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(rootObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(rootObject, "date", ""), System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(rootObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(rootObject, "redirect", ""));
        // Requires data to be present and not JSON null before the profile is built.
        if (rootObject.has("data") && !rootObject.isNull("data")) {
            JSONObject dataJson = parseJsonObject(getStringOrDefault(rootObject, "data", ""));
            // If data is not a parseable object, the caller gets the envelope without profile
            // data.
            if (dataJson == null) {
                return apiResult;
            }
            UserInfoRsp userInfoRsp = new UserInfoRsp();
            UserInfoEntity userInfo = new UserInfoEntity();
            // String fields use optString, so any absent key becomes an empty string rather than
            // null.
            userInfo.setUserId(dataJson.optString("id"));
            userInfo.setUserPortrait(dataJson.optString("avatarUrl"));
            userInfo.setUserName(dataJson.optString("name"));
            userInfo.setUserGender(dataJson.optString("gender"));
            // Counters go through formatStringToInteger with fallback 0; followCount is stored as
            // the attention count and collectCount as the favourite count.
            userInfo.setAttentionCount(CommonUtils.formatStringToInteger(dataJson.optString("followCount"), 0));
            userInfo.setPublishCount(CommonUtils.formatStringToInteger(dataJson.optString("publishCount"), 0));
            userInfo.setFavCount(CommonUtils.formatStringToInteger(dataJson.optString("collectCount"), 0));
            // Leader is true only when officialFlag converts to exactly 1: "1" gives true, while
            // "0" or "2" give false.
            userInfo.setLeader(CommonUtils.formatStringToInteger(dataJson.optString("officialFlag"), 0) == 1);
            userInfoRsp.setUserInfoEntity(userInfo);
            apiResult.setData(userInfoRsp);
        }
        return apiResult;
    }
}
