/*
 * Turns a response body into an ApiResult carrying a ThreadSaleListRsp. convert fills the envelope
 * fields, then feeds each object in data.list to parseThread. parseThread builds a ThreadEntity
 * with counters, flags, images, groups, topic, promotion details and author, and parseGroup
 * handles each entry of a thread's groups array. A malformed list element or group element is
 * logged and skipped on its own while the surrounding list is kept. convert returns null when the
 * body or its text is null, or when the top-level text yields no JSONObject.
 */
package com.gallezo.youguo.bbs.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.SaleEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadSaleListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadSaleListParser extends AbstractResponseConverter<ApiResult<ThreadSaleListRsp>> {
    private String logTag = "BBSThreadSaleListParser";

    public ThreadSaleListParser(Gson gson) {
        super(gson);
    }

    /**
     * convert reads the body's text once and parses it by hand with org.json; a non-null result
     * always carries the envelope fields, and carries data only when data.list is present and
     * non-null.
     */
    @Override
    public ApiResult<ThreadSaleListRsp> convert(ResponseBody value) throws IOException {

        // A null body gives a null result instead of an error-coded ApiResult, so callers check
        // for null.
        if (value == null) {
            LogController.logInfoWithTag(logTag, "BBSThreadSaleListParser  failed, ResponseBody is null");
            return null;
        }

        // Stays "" if string() throws; the logged IOException then leads to parseJsonObject(""),
        // and a null from it ends convert with null.
        String jsonstring = "";
        try {
            jsonstring = value.string();

            if (jsonstring == null) {
                LogController.logInfoWithTag(logTag, "BBSThreadSaleListParser  failed, jsonstr is null");
                return null;
            }

        } catch (IOException e) {
            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
        }

        ApiResult<ThreadSaleListRsp> result = new ApiResult<ThreadSaleListRsp>();
        JSONObject baseJson = parseJsonObject(jsonstring);
        if (baseJson == null) {
            return null;
        }
        // The code is converted from text with 0 passed as the default; message and redirect
        // default to "".
        String code = getStringOrDefault(baseJson, "code", "");
        result.setCode(CommonUtils.formatStringToInteger(code, 0));
        result.setTime(parseDateMillis(getStringOrDefault(baseJson, "date", ""), System.currentTimeMillis()));
        result.setMessage(getStringOrDefault(baseJson, "message", ""));
        result.setRedirect(getStringOrDefault(baseJson, "redirect", ""));

        // Without a usable data object, or without list inside it, the envelope is returned with
        // no data attached.
        if (baseJson.has("data") && !baseJson.isNull("data")) {
            JSONObject dataJson = parseJsonObject(getStringOrDefault(baseJson, "data", ""));
            if (dataJson != null && dataJson.has("list") && !dataJson.isNull("list")) {
                ThreadSaleListRsp rsp = new ThreadSaleListRsp();
                JSONArray listArr = null;
                try {
                    // A failure to read list is logged and leaves listArr null; rsp is still
                    // attached, holding an empty thread list.
                    listArr = parseJsonArray(dataJson.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                }
                if (listArr != null && listArr.length() > 0) {
                    int size = listArr.length();
                    JSONObject threadJson = null;
                    for (int i = 0; i < size; i++) {
                        try {
                            threadJson = listArr.getJSONObject(i);
                        } catch (JSONException e) {
                            // Reset inside the catch, so after a failed read the element from the
                            // earlier iteration is not handed to parseThread again.
                            threadJson = null;
                            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                        }
                        if (threadJson != null) {
                            ThreadEntity entity = parseThread(threadJson);
                            // parseThread returns null only for null input, already ruled out
                            // here, so each readable element adds one entity.
                            if (entity != null)
                                rsp.getThreadList().add(entity);
                        }
                    }

                }
                result.setData(rsp);
            }
        }
        return result;
    }

    /**
     * Builds one ThreadEntity; absent text keys become "" through optString, and each nested part
     * is filled only when its key is present and not JSON null.
     */
    private ThreadEntity parseThread(JSONObject threadJsonTemp) {
        if (threadJsonTemp == null) {
            return null;
        }
        ThreadEntity entity = new ThreadEntity();
        entity.setTid(threadJsonTemp.optString("tid"));
        entity.setTitle(threadJsonTemp.optString("title"));
        entity.setContent(threadJsonTemp.optString("content"));

        // optString renders a number such as 12 as "12", which formatStringToInteger converts,
        // with 0 as the default for unreadable values.
        String likeCount = threadJsonTemp.optString("likeCount");
        entity.setLikeCount(CommonUtils.formatStringToInteger(likeCount, 0));

        entity.setPostCount(CommonUtils.formatStringToInteger(threadJsonTemp.optString("postCount"), 0));
        entity.setViewCount(CommonUtils.formatStringToInteger(threadJsonTemp.optString("viewCount"), 0));
        // Flags are true only for the value 1, so "1" sets isLiked, isSticky or isHot, while "0"
        // or "2" leave them false.
        entity.setLike(CommonUtils.formatStringToInteger(threadJsonTemp.optString("isLiked"), 0) == 1);
        entity.setSticky(CommonUtils.formatStringToInteger(threadJsonTemp.optString("isSticky"), 0) == 1);
        entity.setHot(CommonUtils.formatStringToInteger(threadJsonTemp.optString("isHot"), 0) == 1);
        // The current time is supplied as the default creation time; type uses 0 as its default.
        entity.setCreatTime(parseDateMillis(threadJsonTemp.optString("createTime"), System.currentTimeMillis()));
        entity.setType(CommonUtils.formatStringToInteger(threadJsonTemp.optString("type"), 0));
        if (threadJsonTemp.has("images") && !threadJsonTemp.isNull("images")) {
            JSONArray imgsJson = null;
            try {
                // Because the try surrounds the whole loop, a JSONException on one entry drops it
                // and every later one but keeps those already added.
                imgsJson = parseJsonArray(threadJsonTemp.optString("images", ""));
                if (imgsJson != null && imgsJson.length() > 0) {
                    int imgSize = imgsJson.length();
                    for (int j = 0; j < imgSize; j++) {
                        String object = imgsJson.getString(j);
                        // Empty entries are skipped, and each kept URL is stored as both the image
                        // and its thumbnail.
                        if (!TextUtils.isEmpty(object)) {
                            ImageEntity img = new ImageEntity();
                            img.setImageUrl(object);
                            img.setThumbUrl(object);
                            entity.getImgList().add(img);
                        }

                    }
                }
            } catch (JSONException e) {
                LogController.errorWithTag(logTag, "parserThreadSaleListItemJson() e = " + e.getMessage());
            }
        }
        // Each group element has its own try, so only a bad element is skipped; a failure reading
        // the array itself leaves groupArr null and adds no groups.
        if (threadJsonTemp.has("groups") && !threadJsonTemp.isNull("groups")) {
            JSONArray groupArr = null;
            try {
                groupArr = parseJsonArray(threadJsonTemp.optString("groups"));
            } catch (JSONException e) {
                LogController.errorWithTag(logTag, "parserThreadSaleListItemJson() e = " + e.getMessage());
            }
            if (groupArr != null && groupArr.length() > 0) {
                int size = groupArr.length();
                JSONObject object = null;
                for (int j = 0; j < size; j++) {
                    try {
                        object = groupArr.getJSONObject(j);
                    } catch (JSONException e) {
                        // Cleared in the catch so a failing element cannot re-add the group read
                        // in the previous pass.
                        object = null;
                        LogController.errorWithTag(logTag, "parserThreadSaleListItemJson() e = " + e.getMessage());
                    }
                    if (object != null) {
                        GroupEntity group = parseGroup(object);
                        entity.getGroupList().add(group);
                    }
                }
            }
        }
        // The topic is keyed on topicId alone; topicName becomes "" when missing.
        if (threadJsonTemp.has("topicId") && !threadJsonTemp.isNull("topicId")) {
            TopicEntity topicEntity = new TopicEntity();
            topicEntity.setId(threadJsonTemp.optString("topicId"));
            topicEntity.setName(threadJsonTemp.optString("topicName"));
            entity.setTopic(topicEntity);
        }
        // The promotion object yields a SaleEntity filled with region, platform and count fields
        // only.
        if (threadJsonTemp.has("promotion") && !threadJsonTemp.isNull("promotion")) {
            JSONObject saleJson = parseJsonObject(getStringOrDefault(threadJsonTemp, "promotion", ""));
            if (saleJson != null) {
                SaleEntity sale = new SaleEntity();
                sale.setCityId(saleJson.optString("cityId"));
                sale.setProvinceId(saleJson.optString("provinceId"));
                sale.setPlatformId(saleJson.optString("platformId"));
                sale.setPlatformName(saleJson.optString("platformName"));
                sale.setPlatformType(CommonUtils.formatStringToInteger(saleJson.optString("platformType"), 0));
                sale.setCount(CommonUtils.formatStringToInteger(saleJson.optString("totalCount"), 0));
                entity.setSale(sale);
            }
        }

        // The author is attached only when the user value parses to an object; an officialFlag of
        // 1 sets the leader mark.
        if (threadJsonTemp.has("user") && !threadJsonTemp.isNull("user")) {
            JSONObject userJson = parseJsonObject(getStringOrDefault(threadJsonTemp, "user", ""));
            if (userJson != null) {
                UserInfoEntity user = new UserInfoEntity();
                user.setUserId(userJson.optString("id"));
                user.setUserName(userJson.optString("name"));
                user.setUserPortrait(userJson.optString("avatarUrl"));
                user.setLeader(CommonUtils.formatStringToInteger(userJson.optString("officialFlag"), 0) == 1);
                entity.setUser(user);
            }
        }
        return entity;
    }

    /**
     * Copies a group's id and name into a GroupEntity, using "" for either one when absent.
     */
    private GroupEntity parseGroup(JSONObject groupJson) {
        if (groupJson == null) {
            return null;
        }
        GroupEntity entity = new GroupEntity();
        entity.setGid(groupJson.optString("id"));
        entity.setName(groupJson.optString("name"));
        return entity;
    }
}
