/*
 * Turns an HTTP response body into an ApiResult holding a page of forum threads. convert fills the
 * envelope fields code, date, message and redirect and walks data.list, handing each object to
 * parseThread. parseThread reads the thread's scalar fields and then optional parts: images, the
 * groups the thread sits in, a topic, a question, a promotion and the author. Each optional part
 * is read only when its key is present and not JSON null. Nested objects and arrays are re-parsed
 * from their optString text through the base converter's helpers, and elements that fail to parse
 * are logged and skipped.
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
import com.gallezo.youguo.bbs.response.GroupThreadListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converter for group thread lists. Only the log tag is kept as a field, and all parsing state is
 * local to each call.
 */
public class GroupThreadListParser extends AbstractResponseConverter<ApiResult<GroupThreadListRsp>> {
    private String logTag = "BBSGroupThreadListParser";

    /**
     * The Gson instance goes to the base converter; the parsing here uses org.json.
     */
    public GroupThreadListParser(Gson gson) {
        super(gson);
    }

    /**
     * Builds a group from its id and name only. It returns null only for a null argument.
     */
    private GroupEntity parseGroup(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        GroupEntity group = new GroupEntity();
        group.setGid(jsonObject.optString("id"));
        group.setName(jsonObject.optString("name"));
        return group;
    }

    /**
     * Returns null only for a null argument. Each optional section is read independently, so a
     * broken images array does not stop groups, topic, question, promotion or user from being
     * read.
     */
    private ThreadEntity parseThread(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        ThreadEntity threadEntity = new ThreadEntity();
        threadEntity.setTid(jsonObject.optString("tid"));
        threadEntity.setTitle(jsonObject.optString("title"));
        threadEntity.setContent(jsonObject.optString("content"));
        // Counts are converted from strings with 0 passed as the fallback.
        threadEntity.setLikeCount(CommonUtils.formatStringToInteger(jsonObject.optString("likeCount"), 0));
        threadEntity.setPostCount(CommonUtils.formatStringToInteger(jsonObject.optString("postCount"), 0));
        threadEntity.setViewCount(CommonUtils.formatStringToInteger(jsonObject.optString("viewCount"), 0));
        // Each flag is true only when its value converts to 1. For example, isSticky "1" gives
        // true, while "0" or an absent key gives false.
        threadEntity.setLike(CommonUtils.formatStringToInteger(jsonObject.optString("isLiked"), 0) == 1);
        threadEntity.setSticky(CommonUtils.formatStringToInteger(jsonObject.optString("isSticky"), 0) == 1);
        threadEntity.setHot(CommonUtils.formatStringToInteger(jsonObject.optString("isHot"), 0) == 1);
        // The current time is passed as the fallback for the creation time.
        threadEntity.setCreatTime(parseDateMillis(jsonObject.optString("createTime"), System.currentTimeMillis()));
        // type is kept as a raw integer, with 0 as the fallback.
        threadEntity.setType(CommonUtils.formatStringToInteger(jsonObject.optString("type"), 0));

        //含有图片
        if (jsonObject.has("images") && !jsonObject.isNull("images")) {
            // The try wraps the whole loop, so if getString throws on one element, the remaining
            // images are not read and those already added stay.
            try {
                JSONArray imgArray = parseJsonArray(jsonObject.optString("images", ""));
                if (null != imgArray && imgArray.length() > 0) {
                    int count = imgArray.length();
                    for (int i = 0; i < count; i++) {
                        String imgUrl = imgArray.getString(i);
                        // Empty URLs are skipped.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            ImageEntity imageEntity = new ImageEntity();
                            // The same URL is used for both the full image and the thumbnail.
                            imageEntity.setImageUrl(imgUrl);
                            imageEntity.setThumbUrl(imgUrl);
                            threadEntity.getImgList().add(imageEntity);
                        }
                    }
                }
            } catch (JSONException e) {
                LogController.errorWithTag(logTag, "parserGroupThreadListItemJson() e = " + e.getMessage());
            }
        }

        //帖子所在的小组
        if (jsonObject.has("groups") && !jsonObject.isNull("groups")) {
            JSONArray groupListArray = null;
            try {
                // The groups array is taken as JSON text and parsed again.
                groupListArray = parseJsonArray(jsonObject.optString("groups"));
            } catch (JSONException e) {
                LogController.errorWithTag(logTag, "parserGroupThreadListItemJson() e = " + e.getMessage());
            }
            if (null != groupListArray && groupListArray.length() > 0) {
                int count = groupListArray.length();
                JSONObject groupJson = null;
                for (int i = 0; i < count; i++) {
                    groupJson = null;
                    // Per-element try: a non-object entry is logged and skipped, and the loop
                    // continues.
                    try {
                        groupJson = groupListArray.getJSONObject(i);
                    } catch (JSONException e) {
                        LogController.errorWithTag(logTag, "parserGroupThreadListItemJson() e = " + e.getMessage());
                    }
                    if (null != groupJson) {
                        GroupEntity groupEntity = parseGroup(groupJson);
                        // parseGroup returns null only for null input, which the check above
                        // already rules out, so no further null check is needed before adding.
                        threadEntity.getGroupList().add(groupEntity);
                    }
                }
            }
        }

        // 主题
        if (jsonObject.has("topicId") && !jsonObject.isNull("topicId")) {
            TopicEntity topicEntity = new TopicEntity();
            topicEntity.setId(jsonObject.optString("topicId"));
            topicEntity.setName(jsonObject.optString("topicName"));
            threadEntity.setTopic(topicEntity);
        }

        // The question object is re-parsed from its text and is attached only if that parse
        // succeeds.
        if (jsonObject.has("question") && !jsonObject.isNull("question")) {
            JSONObject questionJson = parseJsonObject(getStringOrDefault(jsonObject, "question", ""));
            if (null != questionJson) {
                QuestionEntity questionEntity = new QuestionEntity();
                questionEntity.setQid(questionJson.optString("questionId"));
                questionEntity.setTitle(questionJson.optString("title"));
                questionEntity.setThreadCount(CommonUtils.formatStringToInteger(questionJson.optString("threadCount"), 0));
                threadEntity.setQuestion(questionEntity);
            }
        }

        // A promotion is attached only when its object parses.
        if (jsonObject.has("promotion") && !jsonObject.isNull("promotion")) {
            JSONObject promotionJson = parseJsonObject(getStringOrDefault(jsonObject, "promotion", ""));
            if (null != promotionJson) {
                SaleEntity saleEntity = new SaleEntity();
                saleEntity.setCityId(promotionJson.optString("cityId"));
                saleEntity.setProvinceId(promotionJson.optString("provinceId"));
                saleEntity.setPlatformId(promotionJson.optString("platformId"));
                saleEntity.setPlatformName(promotionJson.optString("platformName"));
                saleEntity.setPlatformType(CommonUtils.formatStringToInteger(promotionJson.optString("platformType"), 0));
                saleEntity.setCount(CommonUtils.formatStringToInteger(promotionJson.optString("totalCount"), 0));
                // Unlike createTime, start and end times fall back to 0 rather than the current
                // time.
                saleEntity.setStartTime(parseDateMillis(getStringOrDefault(promotionJson, "startTime", ""), 0L));
                saleEntity.setEndTime(parseDateMillis(getStringOrDefault(promotionJson, "endTime", ""), 0L));
                threadEntity.setSale(saleEntity);
            }
        }

        //用户信息
        if (jsonObject.has("user") && !jsonObject.isNull("user")) {
            JSONObject userJson = parseJsonObject(getStringOrDefault(jsonObject, "user", ""));
            if (null != userJson) {
                UserInfoEntity userInfoEntity = new UserInfoEntity();
                userInfoEntity.setUserId(userJson.optString("id"));
                userInfoEntity.setUserName(userJson.optString("name"));
                userInfoEntity.setUserPortrait(userJson.optString("avatarUrl"));
                // officialFlag 1 marks the author as a leader; any other value does not.
                userInfoEntity.setLeader(CommonUtils.formatStringToInteger(userJson.optString("officialFlag"), 0) == 1);
                threadEntity.setUser(userInfoEntity);
            }
        }
        return threadEntity;
    }

    @Override
    public ApiResult<GroupThreadListRsp> convert(ResponseBody value) throws IOException {
        if (null == value) {
            LogController.logInfoWithTag(logTag, "BBSGroupThreadListParser  failed, ResponseBody is null");
            return null;
        }

        String jsonstr = "";
        try {
            // string() reads and closes the OkHttp body, so it is called once.
            jsonstr = value.string();

            if (null == jsonstr) {
                LogController.logInfoWithTag(logTag, "BBSGroupThreadListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            // A read failure is logged, and parsing continues with the initial empty text.
            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
        }

        ApiResult<GroupThreadListRsp> result = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (null == jsonObject) {
            return null;
        }
        result.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        result.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""), System.currentTimeMillis()));
        result.setMessage(getStringOrDefault(jsonObject, "message", ""));
        result.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            // data is re-parsed from its text, replacing the outer object reference.
            jsonObject = parseJsonObject(getStringOrDefault(jsonObject, "data", ""));
            if (null != jsonObject && jsonObject.has("list") && !jsonObject.isNull("list")) {
                GroupThreadListRsp response = new GroupThreadListRsp();

                JSONArray threadArray = null;
                try {
                    threadArray = parseJsonArray(jsonObject.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                }

                // An empty or unparseable list still sets a response with no threads added.
                if (null != threadArray && threadArray.length() > 0) {
                    int count = threadArray.length();
                    JSONObject groupCategoryJson = null;
                    for (int i = 0; i < count; i++) {
                        groupCategoryJson = null;
                        try {
                            groupCategoryJson = threadArray.getJSONObject(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(logTag, "convert() e = " + e.getMessage());
                        }
                        if (null != groupCategoryJson) {
                            // Despite its variable name, each element is parsed as a thread.
                            ThreadEntity groupCategoryEntity = parseThread(groupCategoryJson);
                            if (null != groupCategoryEntity) {
                                response.getThreadList().add(groupCategoryEntity);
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
