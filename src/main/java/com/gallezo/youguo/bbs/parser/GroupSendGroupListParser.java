/*
 * Turns an HTTP response body into an ApiResult listing group categories, for the screen that
 * picks target groups. convert fills code, date, message and redirect from the top-level object,
 * then walks data.list. Each category object goes to parseGroupCategory, which reads categoryId
 * and name and passes each entry of its groups array to parseGroup. parseGroup keeps only a
 * group's id and name. Unparseable elements are logged and skipped one by one.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.GroupCategoryEntity;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.GroupSendGroupListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converter for the send-target group list. Its only field is the log tag, and convert works
 * entirely in locals.
 */
public class GroupSendGroupListParser extends AbstractResponseConverter<ApiResult<GroupSendGroupListRsp>> {
    private String logTag = "BBSGroupSendGroupListParser";

    /**
     * The Gson instance is handed to the base converter; parsing below uses org.json.
     */
    public GroupSendGroupListParser(Gson gson) {
        super(gson);
    }

    /**
     * Returns null only for a null argument. A category without usable groups is still returned
     * with its id and name.
     */
    private GroupCategoryEntity parseGroupCategory(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        GroupCategoryEntity groupCategoryEntity = new GroupCategoryEntity();
        groupCategoryEntity.setId(jsonObject.optString("categoryId"));
        groupCategoryEntity.setName(jsonObject.optString("name"));

        // Both an absent key and a JSON null skip the groups block.
        if (jsonObject.has("groups") && !jsonObject.isNull("groups")) {
            JSONArray groupArray = null;
            try {
                // optString returns the array as JSON text, which parseJsonArray reads again.
                groupArray = parseJsonArray(jsonObject.optString("groups"));
            } catch (JSONException e) {
                LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
            }

            if (null != groupArray && groupArray.length() > 0) {
                int count = groupArray.length();
                JSONObject groupJson = null;
                for (int i = 0; i < count; i++) {
                    groupJson = null;
                    // Each element has its own try, so one non-object entry is logged and the
                    // remaining entries are still read.
                    try {
                        groupJson = groupArray.getJSONObject(i);
                    } catch (JSONException e) {
                        LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                    }
                    if (null != groupJson) {
                        GroupEntity group = parseGroup(groupJson);
                        if (null != group) {
                            groupCategoryEntity.getGroupList().add(group);
                        }
                    }
                }
            }
        }
        return groupCategoryEntity;
    }

    /**
     * Unlike the full group list, no category id, counts or follow flag are set here; groups carry
     * only id and name.
     */
    private GroupEntity parseGroup(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        GroupEntity group = new GroupEntity();
        // The group id is read from the key "id", not "groupId".
        group.setGid(jsonObject.optString("id"));
        group.setName(jsonObject.optString("name"));
        return group;
    }

    @Override
    public ApiResult<GroupSendGroupListRsp> convert(ResponseBody value) throws IOException {
        if (null == value) {
            LogController.logInfoWithTag(logTag, "BBSGroupSendGroupListParser  failed, ResponseBody is null");
            return null;
        }

        String jsonstr = "";
        try {
            // string() consumes the OkHttp body, so it is read exactly once here.
            jsonstr = value.string();

            if (null == jsonstr) {
                LogController.logInfoWithTag(logTag, "BBSGroupSendGroupListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // On a read failure the exception is logged and parsing proceeds with the initial
            // empty text.
            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
        }

        ApiResult<GroupSendGroupListRsp> result = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (null == jsonObject) {
            return null;
        }
        // code is converted from its string form with 0 as the fallback; the date falls back to
        // the current time.
        result.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        result.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""), System.currentTimeMillis()));
        result.setMessage(getStringOrDefault(jsonObject, "message", ""));
        result.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            // The data object is re-parsed from its text form, replacing the outer reference.
            jsonObject = parseJsonObject(getStringOrDefault(jsonObject, "data", ""));
            if (null != jsonObject && jsonObject.has("list") && !jsonObject.isNull("list")) {
                GroupSendGroupListRsp response = new GroupSendGroupListRsp();

                JSONArray groupCategoryArray = null;
                try {
                    groupCategoryArray = parseJsonArray(jsonObject.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                }

                // When list is empty or cannot be parsed as an array, data is still set to a
                // response with no categories added.
                if (null != groupCategoryArray && groupCategoryArray.length() > 0) {
                    int count = groupCategoryArray.length();
                    JSONObject groupCategoryJson = null;
                    for (int i = 0; i < count; i++) {
                        groupCategoryJson = null;
                        try {
                            groupCategoryJson = groupCategoryArray.getJSONObject(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                        }
                        if (null != groupCategoryJson) {
                            GroupCategoryEntity groupCategoryEntity = parseGroupCategory(groupCategoryJson);
                            if (null != groupCategoryEntity) {
                                response.getGroupCategoryList().add(groupCategoryEntity);
                            }
                        }
                    }
                }
                result.setData(response);
            }
        }

        return result;
    }
}
