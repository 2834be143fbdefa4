/*
 * Converts a forum thread-list response body into an ApiResult holding a ThreadRecommendListRsp.
 * convert reads the body text once and fills code, time, message and redirect from the top-level
 * object. It then walks data.list and hands each element to parseThread, which builds a
 * ThreadEntity with counters, flags, images, groups, topic, question, promotion and author.
 * parseGroup serves parseThread for the entries of a thread's groups array. A malformed list
 * element is logged and dropped on its own, so one bad thread does not empty the list; convert
 * returns null when the body or its text is null, or when the top-level text yields no JSONObject.
 */
package com.gallezo.youguo.bbs.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.SaleEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadRecommendListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadRecommendListParser extends AbstractResponseConverter<ApiResult<ThreadRecommendListRsp>> {
    private String logTag = "BBSThreadRecommendListParser";

    public ThreadRecommendListParser(Gson gson) {
        super(gson);
    }

    /**
     * convert walks the JSON by hand with org.json; an OkHttp body can be read once, so its text
     * is captured in jsonstring before anything else.
     */
    @Override
    public ApiResult<ThreadRecommendListRsp> convert(ResponseBody value) throws IOException {

        // A null body yields a null result rather than an ApiResult carrying an error code, so
        // callers must handle null.
        if (value == null) {
            LogController.logInfoWithTag(logTag, "BBSThreadRecommendListParser  failed, ResponseBody is null");
            return null;
        }

        // Starts as "" so that, if reading the body throws, the logged failure falls through with
        // "" to parseJsonObject, whose null result then ends convert with null.
        String jsonstring = "";
        try {
            jsonstring = value.string();

            if (jsonstring == null) {
                LogController.logInfoWithTag(logTag, "BBSThreadRecommendListParser  failed, jsonstr is null");
                return null;
            }

        } catch (IOException e) {
            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
        }

        // Created before baseJson is checked, so on a parse failure it is simply discarded and
        // null is returned.
        ApiResult<ThreadRecommendListRsp> result = new ApiResult<ThreadRecommendListRsp>();
        JSONObject baseJson = parseJsonObject(jsonstring);
        if (baseJson == null) {
            return null;
        }
        // A missing code key is read as "" and handed to formatStringToInteger with 0 as its
        // default.
        String code = getStringOrDefault(baseJson, "code", "");
        result.setCode(CommonUtils.formatStringToInteger(code, 0));
        // The server date goes through parseDateMillis with the current clock passed as the
        // default for an absent or unreadable date.
        result.setTime(parseDateMillis(getStringOrDefault(baseJson, "date", ""), System.currentTimeMillis()));
        result.setMessage(getStringOrDefault(baseJson, "message", ""));
        result.setRedirect(getStringOrDefault(baseJson, "redirect", ""));

        // has plus !isNull means the key exists and is not JSON null; failing either leaves data
        // unset while code and message are still returned.
        if (baseJson.has("data") && !baseJson.isNull("data")) {
            JSONObject dataJson = parseJsonObject(getStringOrDefault(baseJson, "data", ""));
            // The payload is attached only when a non-null list exists; for example
            // {"data":{"total":3}} returns the envelope with no data.
            if (dataJson != null && dataJson.has("list") && !dataJson.isNull("list")) {
                ThreadRecommendListRsp rsp = new ThreadRecommendListRsp();
                JSONArray listArr = null;
                try {
                    // list is taken as JSON text through optString and parsed again; a
                    // JSONException is logged and leaves listArr null, and the empty rsp is still
                    // attached below.
                    listArr = parseJsonArray(dataJson.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                }
                if (listArr != null && listArr.length() > 0) {
                    int size = listArr.length();
                    JSONObject threadJson = null;
                    for (int i = 0; i < size; i++) {
                        // Reset per element so a failed getJSONObject cannot leave the previous
                        // element in place and add that thread twice.
                        threadJson = null;
                        try {
                            threadJson = listArr.getJSONObject(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                        }
                        if (threadJson != null) {
                            ThreadEntity entity = parseThread(threadJson);
                            // parseThread returns null only for a null input, which the check
                            // above already excludes, so each element read by getJSONObject yields
                            // an entry.
                            if (entity != null)
                                rsp.getThreadList().add(entity);
                        }
                    }

                }
                // Set even when the array was empty or unreadable, so callers then see an empty
                // thread list.
                result.setData(rsp);
            }
        }
        return result;
    }

    /**
     * Builds one ThreadEntity from a list element; optString gives "" for absent keys, and each
     * nested block is set only when its key is present and not JSON null.
     */
    private ThreadEntity parseThread(JSONObject threadJsonTemp) {
        if (threadJsonTemp == null) {
            return null;
        }
        ThreadEntity entity = new ThreadEntity();
        entity.setTid(threadJsonTemp.optString("tid"));
        entity.setTitle(threadJsonTemp.optString("title"));
        entity.setContent(threadJsonTemp.optString("content"));

        // Counts may arrive as numbers; optString turns 12 into "12" before formatStringToInteger
        // converts it, with 0 passed as the default.
        String likeCount = threadJsonTemp.optString("likeCount");
        entity.setLikeCount(CommonUtils.formatStringToInteger(likeCount, 0));

        entity.setPostCount(CommonUtils.formatStringToInteger(threadJsonTemp.optString("postCount"), 0));
        entity.setViewCount(CommonUtils.formatStringToInteger(threadJsonTemp.optString("viewCount"), 0));
        // A flag is true only when it converts to exactly 1; "1" sets it, while "0" or "2" leave
        // it false.
        entity.setLike(CommonUtils.formatStringToInteger(threadJsonTemp.optString("isLiked"), 0) == 1);
        entity.setSticky(CommonUtils.formatStringToInteger(threadJsonTemp.optString("isSticky"), 0) == 1);
        entity.setHot(CommonUtils.formatStringToInteger(threadJsonTemp.optString("isHot"), 0) == 1);
        // Creation time defaults to the current clock, like the envelope date, whereas the
        // promotion times below pass 0 as their default.
        entity.setCreatTime(parseDateMillis(threadJsonTemp.optString("createTime"), System.currentTimeMillis()));
        entity.setType(CommonUtils.formatStringToInteger(threadJsonTemp.optString("type"), 0));
        if (threadJsonTemp.has("images") && !threadJsonTemp.isNull("images")) {
            JSONArray imgsJson = null;
            try {
                // The try covers the whole loop, so a JSONException on one entry stops reading the
                // remaining images but keeps those already added.
                imgsJson = parseJsonArray(threadJsonTemp.optString("images", ""));
                if (imgsJson != null && imgsJson.length() > 0) {
                    int imgSize = imgsJson.length();
                    for (int j = 0; j < imgSize; j++) {
                        String object = imgsJson.getString(j);
                        // Empty strings are skipped; each kept string serves as both the full
                        // image URL and the thumbnail URL.
                        if (!TextUtils.isEmpty(object)) {
                            ImageEntity img = new ImageEntity();
                            img.setImageUrl(object);
                            img.setThumbUrl(object);
                            entity.getImgList().add(img);
                        }

                    }
                }
            } catch (JSONException e) {
                LogController.errorWithTag(logTag, "parserThreadRecommendListItemJson() e = " + e.getMessage());
            }

        }
        // Unlike images, each group element has its own try, so one bad element is logged and
        // skipped while the others are still added.
        if (threadJsonTemp.has("groups") && !threadJsonTemp.isNull("groups")) {
            JSONArray groupArr = null;
            try {
                groupArr = parseJsonArray(threadJsonTemp.optString("groups"));
            } catch (JSONException e) {
                LogController.errorWithTag(logTag, "parserThreadRecommendListItemJson() e = " + e.getMessage());
            }
            if (groupArr != null && groupArr.length() > 0) {
                int size = groupArr.length();
                JSONObject object = null;
                for (int j = 0; j < size; j++) {
                    // Cleared each pass so a failed getJSONObject does not re-add the previous
                    // group.
                    object = null;
                    try {
                        object = groupArr.getJSONObject(j);
                    } catch (JSONException e) {
                        LogController.errorWithTag(logTag, "parserThreadRecommendListItemJson() e = " + e.getMessage());
                    }
                    if (object != null) {
                        GroupEntity group = parseGroup(object);
                        // parseGroup cannot return null here because object was checked, so the
                        // group list holds no null entries.
                        entity.getGroupList().add(group);
                    }
                }
            }
        }
        // Topic presence is decided by topicId alone; topicName is read with optString and becomes
        // "" when missing.
        if (threadJsonTemp.has("topicId") && !threadJsonTemp.isNull("topicId")) {
            TopicEntity topicEntity = new TopicEntity();
            topicEntity.setId(threadJsonTemp.optString("topicId"));
            topicEntity.setName(threadJsonTemp.optString("topicName"));
            entity.setTopic(topicEntity);
        }
        if (threadJsonTemp.has("question") && !threadJsonTemp.isNull("question")) {
            // The question value is passed through getStringOrDefault and parseJsonObject; if that
            // yields null, no QuestionEntity is set.
            JSONObject questionJson = parseJsonObject(getStringOrDefault(threadJsonTemp, "question", ""));
            if (questionJson != null) {
                QuestionEntity question = new QuestionEntity();
                question.setQid(questionJson.optString("questionId"));
                question.setTitle(questionJson.optString("title"));
                question.setThreadCount(CommonUtils.formatStringToInteger(questionJson.optString("threadCount"), 0));
                entity.setQuestion(question);
            }
        }

        // A promotion block becomes a SaleEntity with region, platform and totalCount fields; its
        // start and end times use 0 rather than the current time as their default.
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
                sale.setStartTime(parseDateMillis(getStringOrDefault(saleJson, "startTime", ""), 0));
                sale.setEndTime(parseDateMillis(getStringOrDefault(saleJson, "endTime", ""), 0));
                entity.setSale(sale);
            }
        }

        // An officialFlag equal to 1 marks the author as a leader; the other author fields are
        // copied as text.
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
     * Maps a group's id and name to a GroupEntity; absent keys become "".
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
