/*
 * Turns a system-message list response body into an ApiResult carrying a MessageSystemListRsp.
 * convert reads the body once, fills the code, time, message and redirect envelope fields, and
 * then walks the "list" array inside "data". Each element of that array becomes a MessageEntity
 * through parseMessage. An element that cannot be read as an object is skipped on its own, so one
 * bad entry does not discard the others, and the remaining messages keep their array order. The
 * JSON helpers and parseDateMillis come from AbstractResponseConverter.
 */
package com.gallezo.youguo.message.parse;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.common.MessageEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.message.MessageSystemListRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心-系统消息列表
 */
public class MessageSystemListParser extends AbstractResponseConverter<ApiResult<MessageSystemListRsp>> {
    /**
     * Tag attached to every log line that convert writes.
     */
    private String tag = "MessageSystemListParser";

    public MessageSystemListParser(Gson gson) {
        super(gson);
    }

    /**
     * Maps one list element to a MessageEntity. A null object gives null, and absent string fields
     * come back from optString as empty strings.
     */
    private MessageEntity parseMessage(JSONObject object) {
        if (object == null) {
            return null;
        }
        MessageEntity entity = new MessageEntity();
        entity.setMid(object.optString("id"));
        entity.setTitle(object.optString("title"));
        entity.setContent(object.optString("content"));
        entity.setImg(object.optString("icon"));
        // The current time is passed to parseDateMillis as the fallback for pushTime.
        entity.setCreatTime(parseDateMillis(object.optString("pushTime"), System.currentTimeMillis()));
        entity.setTargetUrl(object.optString("targetUrl"));
        // Only a readStatus that converts to 1 marks the message read. Values such as "0", "2", or
        // text that falls back to the default 0 all leave it unread.
        entity.setRead(CommonUtils.formatStringToInteger(object.optString("readStatus"), 0) == 1);
        return entity;
    }

    @Override
    public ApiResult<MessageSystemListRsp> convert(ResponseBody value) throws IOException {
        // A null body gives null rather than an ApiResult.
        if (value == null) {
            LogController.logInfoWithTag(tag, "MessageSystemListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            jsonstr = value.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "MessageSystemListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // A read failure is only logged, so jsonstr stays the empty string and the null check
            // on root below decides the outcome.
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<MessageSystemListRsp> result = new ApiResult<MessageSystemListRsp>();
        final JSONObject root = parseJsonObject(jsonstr);
        if (root == null) {
            return null;
        }
        String code = getStringOrDefault(root, "code", "");
        result.setCode(CommonUtils.formatStringToInteger(code, 0));
        result.setTime(parseDateMillis(getStringOrDefault(root, "date", ""), System.currentTimeMillis()));
        result.setMessage(getStringOrDefault(root, "message", ""));
        result.setRedirect(getStringOrDefault(root, "redirect", ""));
        // Data is set only when "data" is present, parses to an object, and holds a non-null
        // "list". Otherwise the result carries just the envelope fields.
        if (root.has("data") && !root.isNull("data")) {
            JSONObject data = parseJsonObject(getStringOrDefault(root, "data", ""));
            if (data != null && data.has("list") && !data.isNull("list")) {
                final MessageSystemListRsp rsp = new MessageSystemListRsp();
                JSONArray listDates = null;
                try {
                    // The list is read as a string and parsed again. On failure listDates stays
                    // null and no elements are added.
                    listDates = parseJsonArray(data.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                }
                if (listDates != null && listDates.length() > 0) {
                    final int count = listDates.length();
                    // 解析失败的元素会被跳过
                    JSONObject object = null;
                    for (int i = 0; i < count; i++) {
                        try {
                            // When this throws, object is reset to null and nothing is added
                            // for this element.
                            object = listDates.getJSONObject(i);
                        } catch (JSONException e) {
                            object = null;
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (object != null) {
                            final MessageEntity messageEntity = parseMessage(object);
                            if (messageEntity != null) {
                                rsp.getMsgList().add(messageEntity);
                            }
                        }
                    }
                }
                // rsp is attached even when the array was empty or unreadable, so a present "list"
                // always yields non-null data on the result.
                result.setData(rsp);
            }
        }
        return result;
    }
}
