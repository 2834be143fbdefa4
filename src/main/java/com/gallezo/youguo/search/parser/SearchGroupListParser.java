/*
 * Turns a group-search response body into an ApiResult carrying a SearchGroupListRsp. convert
 * reads the body text, parses the outer JSON object and copies code, date, message and redirect
 * into the result. It then parses the "data" value as an object and that object's "list" value as
 * an array. Each array element that reads as a JSON object goes through parseGroup, and the
 * GroupEntity it builds is appended to the response's group list.
 */
package com.gallezo.youguo.search.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.search.SearchGroupListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.CommonUtils;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupListParser extends AbstractResponseConverter<ApiResult<SearchGroupListRsp>> {
    /**
     * Tag passed to every LogController call in this class so its messages can be filtered
     * together.
     */
    private String tag = "SearchGroupListParser";

    public SearchGroupListParser(Gson gson) {
        super(gson);
    }

    /**
     * Builds a GroupEntity from one list element. An absent key gives optString's empty string,
     * and the three numeric fields are converted with 0 passed as the fallback argument.
     */
    private GroupEntity parseGroup(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        GroupEntity groupEntity = new GroupEntity();
        groupEntity.setGid(jsonObject.optString("groupId"));
        groupEntity.setFollowCount(CommonUtils.formatStringToInteger(jsonObject.optString("followCount"), 0));
        groupEntity.setThreadCount(CommonUtils.formatStringToInteger(jsonObject.optString("threadCount"), 0));
        // Only a value that converts to exactly 1 marks the group as followed; for example "1"
        // gives true, while "0", "2" or a missing key give false.
        groupEntity.setFollow(CommonUtils.formatStringToInteger(jsonObject.optString("isFollow"), 0) == 1);
        groupEntity.setName(jsonObject.optString("name"));
        groupEntity.setLogo(jsonObject.optString("logo"));
        return groupEntity;
    }

    @Override
    public ApiResult<SearchGroupListRsp> convert(ResponseBody body) throws IOException {
        if (body == null) {
            LogController.logInfoWithTag(tag, "SearchGroupListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            // If reading the body throws, the exception is only logged and jsonstr keeps its
            // initial value, so parsing still goes ahead and parseJsonObject decides the outcome.
            jsonstr = body.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "SearchGroupListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<SearchGroupListRsp> apiResult = new ApiResult<>();
        // A null from parseJsonObject ends conversion with a null result rather than one holding
        // only default fields.
        JSONObject jsonObject = this.parseJsonObject(jsonstr);
        if (jsonObject == null) {
            return null;
        }
        String codestr = getStringOrDefault(jsonObject, "code", "");
        apiResult.setCode(CommonUtils.formatStringToInteger(codestr, 0));

        String dateStr = getStringOrDefault(jsonObject, "date", "");
        // When the date field is absent or does not parse, the current time is passed as the
        // fallback, so the stamp then reflects when the response was converted.
        long date = parseDateMillis(dateStr, System.currentTimeMillis());
        apiResult.setTime(date);

        String message = getStringOrDefault(jsonObject, "message", "");
        apiResult.setMessage(message);

        String redirect = getStringOrDefault(jsonObject, "redirect", "");
        apiResult.setRedirect(redirect);

        //解析data
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            String dataStr = getStringOrDefault(jsonObject, "data", "");
            JSONObject jsonObjectData = parseJsonObject(dataStr);
            if (jsonObjectData != null && jsonObjectData.has("list") && !jsonObjectData.isNull("list")) {
                SearchGroupListRsp rsp = new SearchGroupListRsp();
                JSONArray jsonArray = null;
                try {
                    jsonArray = parseJsonArray(jsonObjectData.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    int length = jsonArray.length();
                    // cleared each iteration: a failed read skips the item
                    JSONObject thread = null;
                    for (int i = 0; i < length; i++) {
                        thread = null;
                        try {
                            thread = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (thread != null) {
                            GroupEntity groupEntity = parseGroup(thread);
                            if (groupEntity != null) {
                                rsp.getGroupList().add(groupEntity);
                            }
                        }
                    }
                }
                // Data is set whenever the list key exists with a non-null value, even if the
                // array failed to parse or held no objects, so callers get a response with no
                // groups added; without that key the result carries only the header fields.
                apiResult.setData(rsp);
            }
        }
        return apiResult;
    }
}
