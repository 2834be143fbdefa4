/*
 * Converts the server's reply to publishing a thread into an ApiResult with a SendThreadRsp. The
 * body text is read once and parsed into a JSON root. The envelope fields code, date, message and
 * redirect are filled from that root. A non-null data object supplies the new thread id to a
 * ThreadEntity. A null body, a null string or an unparseable root make convert return null, while
 * an unparseable data object still returns the envelope.
 */
package com.gallezo.youguo.send.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.send.SendThreadRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

// 发布主题
public class SendThreadParser extends AbstractResponseConverter<ApiResult<SendThreadRsp>> {

    /**
     * Log tag for this parser's messages.
     */
    private String tag = "SendThreadParser";

    public SendThreadParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<SendThreadRsp> convert(ResponseBody responseBody) throws IOException {
        // Returning null here means callers see no ApiResult at all for a missing body.
        if (responseBody == null) {
            LogController.logInfoWithTag(tag, "SendThreadParser  failed, ResponseBody is null");
            return null;
        }

        String jsonStr = "";
        try {
            jsonStr = responseBody.string();
            if (null == jsonStr) {
                LogController.logInfoWithTag(tag, "SendThreadParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // After logging, execution continues and parsing is attempted on the initial jsonStr
            // value.
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<SendThreadRsp> apiResult = new ApiResult<>();

        JSONObject rootObject = parseJsonObject(jsonStr);
        // null from parseJsonObject means the root could not be parsed, and that is passed on as a
        // null result.
        if (rootObject == null) return null;

        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(rootObject, "code", ""), 0));
        // The date falls back to System.currentTimeMillis(), so a reply without a date is stamped
        // with the time of parsing.
        apiResult.setTime(parseDateMillis(getStringOrDefault(rootObject, "date", ""), System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(rootObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(rootObject, "redirect", ""));
        // An explicit JSON null for data is skipped the same way as a missing key.
        if (rootObject.has("data") && !rootObject.isNull("data")) {
            JSONObject dataJson = parseJsonObject(getStringOrDefault(rootObject, "data", ""));
            // A data value that is not an object leaves the result with envelope fields only.
            if (dataJson == null) return apiResult;
            SendThreadRsp sendThreadRsp = new SendThreadRsp();
            ThreadEntity threadEntity = new ThreadEntity();
            // The thread id is read from "id"; optString yields an empty string when the key is
            // missing.
            threadEntity.setTid(dataJson.optString("id"));
            sendThreadRsp.setThreadEntity(threadEntity);
            apiResult.setData(sendThreadRsp);
        }
        return apiResult;
    }
}
