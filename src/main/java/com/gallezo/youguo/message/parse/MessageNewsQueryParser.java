/*
 * Turns a message-count response body into an ApiResult whose MessageNewsQueryRsp holds the total,
 * system and interactive message counts. convert reads the body once as a string and fills the
 * envelope fields (code, time, message, redirect) using helpers inherited from
 * AbstractResponseConverter. It then parses the nested "data" object, if there is one, into the
 * three counts.
 */
package com.gallezo.youguo.message.parse;

import com.google.gson.Gson;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.message.MessageNewsQueryRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 消息中心-消息条数查询
 */
public class MessageNewsQueryParser extends AbstractResponseConverter<ApiResult<MessageNewsQueryRsp>> {
    /**
     * Tag attached to every log line that convert writes.
     */
    private String tag = "MessageNewsQueryParser";

    public MessageNewsQueryParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<MessageNewsQueryRsp> convert(ResponseBody value) throws IOException {
        // A null body gives null rather than an ApiResult, so callers must handle a null result as
        // well as an error code.
        if (value == null) {
            LogController.logInfoWithTag(tag, "UserInfoParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            jsonstr = value.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "UserInfoParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // A read failure is only logged, so jsonstr stays the empty string and parsing goes
            // on. The outcome then depends on what parseJsonObject returns for it.
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<MessageNewsQueryRsp> result = new ApiResult<MessageNewsQueryRsp>();
        final JSONObject root = parseJsonObject(jsonstr);
        if (root == null) {
            return null;
        }
        // The code arrives as a string and is converted with 0 passed as the default, so for
        // example "200" becomes 200.
        String code = getStringOrDefault(root, "code", "");
        result.setCode(CommonUtils.formatStringToInteger(code, 0));
        result.setTime(parseDateMillis(getStringOrDefault(root, "date", ""), System.currentTimeMillis()));
        result.setMessage(getStringOrDefault(root, "message", ""));
        result.setRedirect(getStringOrDefault(root, "redirect", ""));
        if (root.has("data") && !root.isNull("data")) {
            // "data" is fetched as a string and parsed again into its own object. If that parse
            // yields null, the envelope fields are still returned, just with no data set.
            JSONObject data = parseJsonObject(getStringOrDefault(root, "data", ""));
            if (data == null) {
                return result;
            }
            MessageNewsQueryRsp rsp = new MessageNewsQueryRsp();
            // Each count is converted with 0 passed as the default.
            rsp.setMsgCount(CommonUtils.formatStringToInteger(data.optString("total"), 0));
            rsp.setSystemMsgCount(CommonUtils.formatStringToInteger(data.optString("systemMsgNum"), 0));
            rsp.setUserMsgCount(CommonUtils.formatStringToInteger(data.optString("interactiveMsgNum"), 0));
            result.setData(rsp);
        }
        return result;
    }
}
