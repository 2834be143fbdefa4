/*
 * Parses the reply to an account login into an ApiResult whose UserLoginAccountSubmitRsp carries a
 * LoginUserInfoEntity. The body is read once and parsed into a JSON root. The envelope fields
 * code, date, message and redirect are copied first. When data is present and not JSON null, the
 * user id and token are taken from it. The user id goes into a nested UserInfoEntity, and the
 * token goes onto the login entity itself. A null body, a null string or an unparseable root
 * return null.
 */
package com.gallezo.youguo.user.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.user.UserLoginAccountSubmitRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

// 用户登录 - 账号登录
public class UserLoginAccountSubmitParser extends AbstractResponseConverter<ApiResult<UserLoginAccountSubmitRsp>> {

    /**
     * Log tag for this parser's messages.
     */
    private String tag = "UserLoginAccountSubmitParser";

    public UserLoginAccountSubmitParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<UserLoginAccountSubmitRsp> convert(ResponseBody responseBody) throws IOException {
        // Null body returns null, so the caller receives no ApiResult.
        if (responseBody == null) {
            LogController.logInfoWithTag(tag, "UserLoginAccountSubmitParser  failed, ResponseBody is null");
            return null;
        }

        String jsonStr = "";
        try {
            jsonStr = responseBody.string();
            if (null == jsonStr) {
                LogController.logInfoWithTag(tag, "UserLoginAccountSubmitParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // The exception ends at the log call; parsing proceeds with jsonStr left at its
            // initial value.
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<UserLoginAccountSubmitRsp> apiResult = new ApiResult<>();

        JSONObject rootObject = parseJsonObject(jsonStr);
        // A root that cannot be parsed ends conversion with a null result.
        if (rootObject == null) return null;

        // code uses 0 as its fallback; a missing date is replaced by the current time.
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(rootObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(rootObject, "date", ""), System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(rootObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(rootObject, "redirect", ""));
        // A key present with JSON null counts as having no data, leaving only envelope fields.
        if (rootObject.has("data") && !rootObject.isNull("data")) {
            // data is fetched as a string and parsed into its own object, from which userId and
            // token are read.
            JSONObject dataJson = parseJsonObject(getStringOrDefault(rootObject, "data", ""));
            UserLoginAccountSubmitRsp userLoginAccountSubmitRsp = new UserLoginAccountSubmitRsp();
            LoginUserInfoEntity loginUserInfo = new LoginUserInfoEntity();
            UserInfoEntity userInfo = new UserInfoEntity();
            // Only the user id is set on the nested UserInfoEntity; this parser sets no other
            // profile field.
            userInfo.setUserId(dataJson.optString("userId"));
            loginUserInfo.setUserInfo(userInfo);
            // The token is copied with optString, so it is an empty string when the key is absent.
            loginUserInfo.setToken(dataJson.optString("token"));
            userLoginAccountSubmitRsp.setLoginUserInfoEntity(loginUserInfo);
            apiResult.setData(userLoginAccountSubmitRsp);
        }
        return apiResult;
    }
}
