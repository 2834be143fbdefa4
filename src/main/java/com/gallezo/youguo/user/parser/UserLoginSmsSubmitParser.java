/*
 * Reads the reply to an SMS code login and returns an ApiResult whose UserLoginSmsSubmitRsp holds
 * a LoginUserInfoEntity. The body text is parsed once into a root object. Code, date, message and
 * redirect are filled with fallbacks. When data is present and not JSON null, its userId is placed
 * in a nested UserInfoEntity and its token on the login entity. The result has the same shape as
 * the account login parser. A null body, a null string or an unparseable root yield null.
 */
package com.gallezo.youguo.user.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.user.UserLoginSmsSubmitRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

// 用户登录 - 短信登录
public class UserLoginSmsSubmitParser extends AbstractResponseConverter<ApiResult<UserLoginSmsSubmitRsp>> {

    /**
     * Log tag for this parser.
     */
    private String tag = "UserLoginSmsSubmitParser";

    public UserLoginSmsSubmitParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<UserLoginSmsSubmitRsp> convert(ResponseBody responseBody) throws IOException {
        // No body means a null return, not an ApiResult.
        if (responseBody == null) {
            LogController.logInfoWithTag(tag, "UserLoginSmsSubmitParser  failed, ResponseBody is null");
            return null;
        }

        String jsonStr = "";
        try {
            jsonStr = responseBody.string();
            if (null == jsonStr) {
                LogController.logInfoWithTag(tag, "UserLoginSmsSubmitParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // After logging, parsing continues on the initial jsonStr value.
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<UserLoginSmsSubmitRsp> apiResult = new ApiResult<>();

        JSONObject rootObject = parseJsonObject(jsonStr);
        // An unparseable root is passed on as a null result.
        if (rootObject == null) return null;

        // Fallbacks are 0 for code and the current time for date, so a reply without a date is
        // stamped at parse time.
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(rootObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(rootObject, "date", ""), System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(rootObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(rootObject, "redirect", ""));
        // An explicit JSON null for data is skipped just like a missing key.
        if (rootObject.has("data") && !rootObject.isNull("data")) {
            // The data string is parsed into its own object before its userId and token are read.
            JSONObject dataJson = parseJsonObject(getStringOrDefault(rootObject, "data", ""));
            UserLoginSmsSubmitRsp userLoginSmsSubmitRsp = new UserLoginSmsSubmitRsp();
            LoginUserInfoEntity loginUserInfo = new LoginUserInfoEntity();
            UserInfoEntity userInfo = new UserInfoEntity();
            // Only the user id is filled on the nested profile; optString makes it an empty string
            // when missing.
            userInfo.setUserId(dataJson.optString("userId"));
            loginUserInfo.setUserInfo(userInfo);
            // The token sits on the login entity, not on the nested UserInfoEntity.
            loginUserInfo.setToken(dataJson.optString("token"));
            userLoginSmsSubmitRsp.setLoginUserInfoEntity(loginUserInfo);
            apiResult.setData(userLoginSmsSubmitRsp);
        }
        return apiResult;
    }
}
