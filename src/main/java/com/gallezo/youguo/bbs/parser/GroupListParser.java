/*
 * Turns an HTTP response body into an ApiResult that holds group categories, each with its groups.
 * convert reads the body text and fills the envelope fields code, date, message and redirect from
 * the top-level object. It then walks data.list, handing each category object to
 * parseGroupCategory, which hands each entry of that category's groups array to parseGroup. Nested
 * objects and arrays are taken back out as text with optString and re-parsed through the base
 * converter's helpers. Elements that fail to parse are logged and skipped, so one bad entry does
 * not drop its siblings.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.GroupCategoryEntity;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.GroupListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converter for the group list response. convert keeps all of its working data in locals, and the
 * only field is the log tag.
 */
public class GroupListParser extends AbstractResponseConverter<ApiResult<GroupListRsp>> {
    /**
     * Tag attached to every log line this parser writes.
     */
    private String logTag = "BBSGroupListParser";

    /**
     * The Gson instance goes to the base converter; the methods below read the body with org.json.
     */
    public GroupListParser(Gson gson) {
        super(gson);
    }

    /**
     * Returns null only for a null argument. A category whose groups key is missing, null or
     * unparseable still comes back, carrying its id and name but no added groups.
     */
    private GroupCategoryEntity parseGroupCategory(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        GroupCategoryEntity groupCategoryEntity = new GroupCategoryEntity();
        // optString yields an empty string when the key is absent, so a missing categoryId never
        // leaves the id null.
        groupCategoryEntity.setId(jsonObject.optString("categoryId"));
        groupCategoryEntity.setName(jsonObject.optString("name"));

        // has plus isNull skips both an absent key and an explicit JSON null.
        if (jsonObject.has("groups") && !jsonObject.isNull("groups")) {
            JSONArray groupArray = null;
            try {
                // optString gives the array's JSON text, which is parsed again into a JSONArray.
                groupArray = parseJsonArray(jsonObject.optString("groups"));
            } catch (JSONException e) {
                LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
            }

            if (null != groupArray && groupArray.length() > 0) {
                int count = groupArray.length();
                JSONObject groupJson = null;
                for (int i = 0; i < count; i++) {
                    groupJson = null;
                    // The try covers one element at a time, so a non-object entry is logged and
                    // the loop moves on to the next one.
                    try {
                        groupJson = groupArray.getJSONObject(i);
                    } catch (JSONException e) {
                        LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                    }
                    if (null != groupJson) {
                        // The category id is set before this loop, so each group records its
                        // enclosing category. For example, category "7" with three groups yields
                        // three groups whose category id is "7".
                        GroupEntity group = parseGroup(groupCategoryEntity.getId(), groupJson);
                        if (null != group) {
                            groupCategoryEntity.getGroupList().add(group);
                        }
                    }
                }
            }
        }
        return groupCategoryEntity;
    }

    private GroupEntity parseGroup(String groupCategoryId, JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        GroupEntity group = new GroupEntity();
        group.setGroupCategoryId(groupCategoryId);
        group.setGid(jsonObject.optString("groupId"));
        // Counts arrive as strings and are converted with 0 passed as the fallback.
        group.setFollowCount(CommonUtils.formatStringToInteger(jsonObject.optString("followCount"), 0));
        group.setName(jsonObject.optString("name"));
        group.setThreadCount(CommonUtils.formatStringToInteger(jsonObject.optString("threadCount"), 0));
        group.setLogo(jsonObject.optString("logo"));
        // Only a value of 1 marks the group as followed; "0" or "2" gives false.
        group.setFollow(CommonUtils.formatStringToInteger(jsonObject.optString("isFollow"), 0) == 1);
        return group;
    }

    @Override
    public ApiResult<GroupListRsp> convert(ResponseBody value) throws IOException {
        if (null == value) {
            LogController.logInfoWithTag(logTag, "BBSGroupListParser  failed, ResponseBody is null");
            return null;
        }

        String jsonstr = "";
        try {
            // OkHttp's string() reads the whole body and closes it, so it can be called only once
            // per response.
            jsonstr = value.string();

            if (null == jsonstr) {
                LogController.logInfoWithTag(logTag, "BBSGroupListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // Read failures are logged, and parsing continues with the text still at its initial
            // empty value.
            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
        }

        ApiResult<GroupListRsp> result = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (null == jsonObject) {
            return null;
        }
        result.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        // The current time is passed as the fallback for the server date.
        result.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""), System.currentTimeMillis()));
        result.setMessage(getStringOrDefault(jsonObject, "message", ""));
        result.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            // data is taken out as text and re-parsed into its own object, replacing the top-level
            // reference.
            jsonObject = parseJsonObject(getStringOrDefault(jsonObject, "data", ""));
            // Without a usable list, the result keeps its envelope fields and has no data.
            if (null != jsonObject && jsonObject.has("list") && !jsonObject.isNull("list")) {
                GroupListRsp response = new GroupListRsp();

                JSONArray groupCategoryArray = null;
                try {
                    groupCategoryArray = parseJsonArray(jsonObject.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                }

                // An empty or unparseable list still yields a response, with no categories added,
                // which is then set as data.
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
