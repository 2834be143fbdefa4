/*
 * Converts a thread-search response body into an ApiResult carrying a SearchThreadListRsp. convert
 * copies the header fields code, date, message and redirect, then parses the "data" object's
 * "list" array. Each element that reads as a JSON object is handed to parseThread. parseThread
 * builds a ThreadEntity with a nested UserInfoEntity, an image list from the "images" array and,
 * when a topic id is present, a TopicEntity. convert then appends the ThreadEntity to the thread
 * list.
 */
package com.gallezo.youguo.search.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.search.SearchThreadListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.CommonUtils;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchThreadListParser extends AbstractResponseConverter<ApiResult<SearchThreadListRsp>> {
    private String tag = "SearchThreadListParser";

    public SearchThreadListParser(Gson gson) {
        super(gson);
    }

    /**
     * Maps one list element to a ThreadEntity. Missing string keys become optString's empty
     * string, and the result is null only for null input, which convert never passes.
     */
    private ThreadEntity parseThread(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ThreadEntity threadEntity = new ThreadEntity();
        threadEntity.setTid(jsonObject.optString("id"));
        threadEntity.setContent(jsonObject.optString("content"));
        // A createTime that is missing or does not parse falls back to the time of conversion,
        // passed as System.currentTimeMillis().
        threadEntity.setCreatTime(parseDateMillis(jsonObject.optString("createTime"), System.currentTimeMillis()));
        //用户信息
        UserInfoEntity userInfoEntity = new UserInfoEntity();
        userInfoEntity.setUserId(jsonObject.optString("userId"));
        userInfoEntity.setUserName(jsonObject.optString("username"));
        userInfoEntity.setUserPortrait(jsonObject.optString("avatarUrl"));
        // Only an officialFlag converting to exactly 1 sets leader; "0", "2" or a missing key give
        // false.
        userInfoEntity.setLeader(CommonUtils.formatStringToInteger(jsonObject.optString("officialFlag"), 0) == 1);
        threadEntity.setUser(userInfoEntity);
        //图片数据
        if (jsonObject.has("images") && !jsonObject.isNull("images")) {
            String imagesStr = jsonObject.optString("images", "");
            JSONArray jsonArray = null;
            try {
                // The whole loop sits inside one try, so a JSONException from getString at element
                // j stops the loop and keeps images 0 to j-1 that were already added.
                jsonArray = parseJsonArray(imagesStr);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        String url = jsonArray.getString(j);
                        if (!TextUtils.isEmpty(url)) {
                            ImageEntity imgEntity = new ImageEntity();
                            // Each element supplies a single URL, which serves as both the image
                            // and its thumbnail.
                            imgEntity.setImageUrl(url);
                            imgEntity.setThumbUrl(url);
                            threadEntity.getImgList().add(imgEntity);
                        }
                    }
                }
            } catch (JSONException e) {
                LogController.errorWithTag(tag, "parserSearchThreadListItemJson() e = " + e.getMessage());
            }
        }

        //话题
        if (jsonObject.has("topicId") && !jsonObject.isNull("topicId")) {
            // The topic is attached whenever the topicId key is present with a non-null value.
            TopicEntity topicEntity = new TopicEntity();
            topicEntity.setId(jsonObject.optString("topicId"));
            // A missing topicName leaves the name as optString's empty string while the id is
            // still set.
            topicEntity.setName(jsonObject.optString("topicName"));
            threadEntity.setTopic(topicEntity);
        }
        return threadEntity;
    }

    @Override
    public ApiResult<SearchThreadListRsp> convert(ResponseBody body) throws IOException {
        if (body == null) {
            LogController.logInfoWithTag(tag, "SearchThreadListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            // A read failure is only logged; jsonstr keeps its initial value and still goes to
            // parseJsonObject below.
            jsonstr = body.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "SearchThreadListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<SearchThreadListRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = this.parseJsonObject(jsonstr);
        // A null from parseJsonObject returns null, so callers see a null result here and not an
        // ApiResult with a zero code.
        if (jsonObject == null) {
            return null;
        }
        String codestr = getStringOrDefault(jsonObject, "code", "");
        apiResult.setCode(CommonUtils.formatStringToInteger(codestr, 0));

        String dateStr = getStringOrDefault(jsonObject, "date", "");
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
                SearchThreadListRsp rsp = new SearchThreadListRsp();
                JSONArray jsonArray = null;
                try {
                    // optString gives the list's JSON text, which parseJsonArray parses again; a
                    // JSONException is logged and leaves jsonArray null, so no threads are added.
                    jsonArray = parseJsonArray(jsonObjectData.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    int length = jsonArray.length();
                    // reset on each iteration: a failed read skips the item
                    JSONObject thread = null;
                    for (int i = 0; i < length; i++) {
                        thread = null;
                        try {
                            thread = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (thread != null) {
                            ThreadEntity threadEntity = parseThread(thread);
                            if (threadEntity != null) {
                                rsp.getThreadList().add(threadEntity);
                            }
                        }
                    }
                }

                // The response is attached whenever data has a non-null list key, even when the
                // array failed to parse or no thread was added; without that key only the header
                // fields are set.
                apiResult.setData(rsp);
            }
        }
        return apiResult;
    }
}
