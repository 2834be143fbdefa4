/*
 * Turns the server's reply to a post submission into an ApiResult that carries a SendPostRsp. The
 * convert method reads the body text once and parses it into a JSON object with the inherited
 * helpers. It then copies the envelope fields code, date, message and redirect onto the result.
 * Only when a non-null data object is present does it wrap that object's pid in a PostEntity. A
 * null body, a null string or an unparseable root gives null instead of a result.
 */
package com.gallezo.youguo.send.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.PostEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.send.SendPostRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

// 发送帖子
public class SendPostParser extends AbstractResponseConverter<ApiResult<SendPostRsp>> {

    /**
     * Log tag passed to every LogController call in this class.
     */
    private String tag = "SendPostParser";

    public SendPostParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<SendPostRsp> convert(ResponseBody responseBody) throws IOException {
        // A missing body is reported by returning null rather than an ApiResult, so callers must
        // handle null.
        if (responseBody == null) {
            LogController.logInfoWithTag(tag, "SendPostParser  failed, ResponseBody is null");
            return null;
        }

        String jsonStr = "";
        try {
            jsonStr = responseBody.string();
            if (null == jsonStr) {
                LogController.logInfoWithTag(tag, "SendPostParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // A read failure is logged and not rethrown; jsonStr keeps its initial value and
            // parsing is still attempted on it.
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<SendPostRsp> apiResult = new ApiResult<>();

        JSONObject rootObject = parseJsonObject(jsonStr);
        if (rootObject == null) return null;

        // code goes through formatStringToInteger with 0 as the fallback, and date through
        // parseDateMillis with the current time as the fallback.
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(rootObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(rootObject, "date", ""), System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(rootObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(rootObject, "redirect", ""));
        // has() alone would accept an explicit JSON null, so isNull() is checked too; without data
        // the result holds only the envelope fields.
        if (rootObject.has("data") && !rootObject.isNull("data")) {
            // The data field is fetched as a string and parsed again into its own object; if that
            // fails, the envelope is returned without a payload.
            JSONObject dataJson = parseJsonObject(getStringOrDefault(rootObject, "data", ""));
            if (dataJson == null) {
                return apiResult;
            }
            SendPostRsp sendPostRsp = new SendPostRsp();
            PostEntity postEntity = new PostEntity();
            // optString yields an empty string when pid is absent, so the entity can carry an
            // empty id.
            postEntity.setPid(dataJson.optString("pid"));
            sendPostRsp.setPostEntity(postEntity);
            apiResult.setData(sendPostRsp);
        }
        return apiResult;
    }
}
