/*
 * Parses the channel-list response. It fills the same envelope fields as the other parsers, then
 * turns each object in data.list into a TypeEntity that holds the channel id and name. The result
 * gets data only when both "data" and its "list" are present and not null. If the list text does
 * not parse or is empty, the result still carries an empty ChannelListRsp. Elements that cannot be
 * read as objects are logged and skipped, and the order of the rest is kept.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.common.TypeEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ChannelListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBS 频道列表
 */
public class BBSChannelListParser extends AbstractResponseConverter<ApiResult<ChannelListRsp>> {
    private String tag = "BBSChannelListParser";

    public BBSChannelListParser(Gson gson) {
        super(gson);
    }

    /**
     * org.json optString returns "" for a missing key, so each channel gets non-null id and name
     * strings.
     */
    private TypeEntity parseType(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        TypeEntity typeEntity = new TypeEntity();
        typeEntity.setTypeId(jsonObject.optString("channelId"));
        typeEntity.setTypeName(jsonObject.optString("channelName"));
        return typeEntity;
    }

    @Override
    public ApiResult<ChannelListRsp> convert(ResponseBody responseBody) throws IOException {
        if (responseBody == null) {
            LogController.logInfoWithTag(tag, "BBSChannelListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            jsonstr = responseBody.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BBSChannelListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<ChannelListRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (jsonObject == null) {
            return null;
        }
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""),System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(jsonObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        // "data" is read back as a string and parsed again into its own JSONObject. A data value
        // that is not an object gives null, and the result then has no data.
        if(jsonObject.has("data") && !jsonObject.isNull("data")) {
            JSONObject jsondata = parseJsonObject(getStringOrDefault(jsonObject, "data", ""));
            if(jsondata != null && jsondata.has("list") && !jsondata.isNull("list")) {
                ChannelListRsp channelListRsp = new ChannelListRsp();
                JSONArray channelArray = null;
                try {
                    // optString gives the array's JSON text, which is parsed back into a
                    // JSONArray. A JSONException leaves channelArray null, and the loop is
                    // skipped.
                    channelArray = parseJsonArray(jsondata.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                }
                JSONObject arrayitem = null;
                if(channelArray != null && channelArray.length() > 0) {
                    int len = channelArray.length();
                    for (int i = 0; i < len; i++) {
                        // Reset on each pass, so if element i fails to read, element i-1 is not
                        // added a second time.
                        arrayitem = null;
                        try {
                            arrayitem = channelArray.getJSONObject(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (arrayitem != null) {
                            TypeEntity typeEntity = parseType(arrayitem);
                            if (typeEntity != null) {
                                channelListRsp.getChannelList().add(typeEntity);
                            }
                        }
                    }
                }
                // Set even when no channel was added, so callers can tell an empty list from a
                // missing one.
                apiResult.setData(channelListRsp);
            }
        }
        return apiResult;
    }
}
