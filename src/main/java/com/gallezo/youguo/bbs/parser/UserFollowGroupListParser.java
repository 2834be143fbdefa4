/*
 * Converts the followed-group list response body into an ApiResult carrying a
 * UserFollowGroupListRsp. convert reads the body, fills the envelope fields, and parses data then
 * list from their JSON text. It turns each list element into a GroupEntity through parseGroup,
 * which copies ids, counts, name, logo and the follow flag. Elements that are not objects are
 * logged and left out, and a null body or unparsable top-level text gives a null return instead of
 * a result.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.UserFollowGroupListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取论坛板块关注列表Parser
 */
public class UserFollowGroupListParser extends AbstractResponseConverter<ApiResult<UserFollowGroupListRsp>> {

    /**
     * Log tag attached to this parser's messages.
     */
    private String tag = "BBSUserFollowGroupListParser";

    public UserFollowGroupListParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<UserFollowGroupListRsp> convert(ResponseBody value) throws IOException {
        if (value == null) {
            LogController.logInfoWithTag(tag, "BBSUserFollowGroupListParser  failed, ResponseBody is null");
            return null;
        }

        String jsonstr = "";
        try {
            // Any IOException while reading is logged and swallowed. The empty starting value of
            // jsonstr is what gets parsed in that case.
            jsonstr = value.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BBSUserFollowGroupListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<UserFollowGroupListRsp> apiResult = new ApiResult<>();

        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (jsonObject == null) {
            return null;
        }

        String code = getStringOrDefault(jsonObject, "code", "");
        apiResult.setCode(CommonUtils.formatStringToInteger(code, 0));

        String date = getStringOrDefault(jsonObject, "date", "");
        // A date that cannot be converted yields the current time, since that is the fallback
        // passed in.
        apiResult.setTime(parseDateMillis(date, System.currentTimeMillis()));

        String message = getStringOrDefault(jsonObject, "message", "");
        apiResult.setMessage(message);

        String redirect = getStringOrDefault(jsonObject, "redirect", "");
        apiResult.setRedirect(redirect);

        // Without a non-null data field the returned result has no group list set at all, only the
        // envelope values.
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            String data = getStringOrDefault(jsonObject, "data", "");
            JSONObject dataJson = parseJsonObject(data);

            // The list must be present and non-null for data to be set. From there an empty or
            // malformed list still produces a response with an empty group list.
            if (dataJson != null && dataJson.has("list") && !dataJson.isNull("list")) {
                UserFollowGroupListRsp userFollowGroupListRsp = new UserFollowGroupListRsp();
                JSONArray jsonArray = null;
                try {
                    String str = dataJson.optString("list");
                    jsonArray = parseJsonArray(str);
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                }

                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject itemObject = null;
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            itemObject = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                            // Setting itemObject to null makes parseGroup return null, so the bad
                            // element is skipped rather than duplicating the group from the prior
                            // index.
                            itemObject = null;
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }

                        GroupEntity groupEntity = parseGroup(itemObject);
                        if (groupEntity != null) {
                            userFollowGroupListRsp.getGroupList().add(groupEntity);
                        }
                    }
                }

                apiResult.setData(userFollowGroupListRsp);
            }
        }

        return apiResult;
    }

    /**
     * Returns null only for a null element. Every text field defaults to empty text through
     * optString, and both counts fall back to 0 when unreadable.
     */
    private GroupEntity parseGroup(JSONObject itemJsonObject) {
        if (itemJsonObject == null) {
            return null;
        }
        GroupEntity groupEntity = new GroupEntity();

        groupEntity.setGroupCategoryId(itemJsonObject.optString("categoryId"));
        // groupId, not id, is the key read here for the group's id.
        groupEntity.setGid(itemJsonObject.optString("groupId"));
        groupEntity.setFollowCount(CommonUtils.formatStringToInteger(itemJsonObject.optString("followCount"), 0));
        groupEntity.setName(itemJsonObject.optString("name"));
        groupEntity.setThreadCount(CommonUtils.formatStringToInteger(itemJsonObject.optString("threadCount"), 0));
        groupEntity.setLogo(itemJsonObject.optString("logo"));

        // The follow flag is true only when isFollow reads as 1. For example, "1" gives true,
        // while "0" or a missing key gives false.
        int isFollow = CommonUtils.formatStringToInteger(itemJsonObject.optString("isFollow"), 0);
        groupEntity.setFollow(isFollow == 1);

        return groupEntity;
    }
}
