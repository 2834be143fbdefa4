/*
 * Converts the topic thread-list response body into an ApiResult carrying a TopicThreadListRsp.
 * convert handles the envelope (code, date, message, redirect) and the data/list nesting, then
 * passes each list object to parseThread. parseThread builds a ThreadEntity from flat fields and
 * from optional nested parts: images, groups, topic, question, promotion and user. Each nested
 * part is parsed on its own and is attached only when present and readable, so a broken part
 * leaves the rest of the thread intact. Whole threads are skipped only when their list element is
 * not a JSON object.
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
import com.gallezo.youguo.bbs.response.TopicThreadListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取话题帖子列表Parser
 */
public class TopicThreadListParser extends AbstractResponseConverter<ApiResult<TopicThreadListRsp>> {

    private String tag = "BBSTopicThreadListParser";

    public TopicThreadListParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<TopicThreadListRsp> convert(ResponseBody value) throws IOException {
        if (value == null) {
            LogController.logInfoWithTag(tag, "BBSTopicThreadListParser  failed, ResponseBody is null");
            return null;
        }

        String jsonstr = "";
        try {
            // On IOException the error is logged and the empty initial jsonstr is parsed instead.
            // The method does not throw despite its declared IOException.
            jsonstr = value.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BBSTopicThreadListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<TopicThreadListRsp> apiResult = new ApiResult<>();

        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (jsonObject == null) {
            return null;
        }

        String code = getStringOrDefault(jsonObject, "code", "");
        // The numeric code is derived from text with 0 as the fallback value.
        apiResult.setCode(CommonUtils.formatStringToInteger(code, 0));

        String date = getStringOrDefault(jsonObject, "date", "");
        apiResult.setTime(parseDateMillis(date, System.currentTimeMillis()));

        String message = getStringOrDefault(jsonObject, "message", "");
        apiResult.setMessage(message);

        String redirect = getStringOrDefault(jsonObject, "redirect", "");
        apiResult.setRedirect(redirect);

        // data is read as text and parsed again as an object, so it must itself hold a JSON object
        // for any threads to be read.
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            String data = getStringOrDefault(jsonObject, "data", "");
            JSONObject dataJson = parseJsonObject(data);

            // The response object is created and set only past this check. An empty or unparsable
            // list still gives an empty thread list, while a missing list gives no data at all.
            if (dataJson != null && dataJson.has("list") && !dataJson.isNull("list")) {
                TopicThreadListRsp topicThreadListRsp = new TopicThreadListRsp();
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
                            // Clearing itemObject stops a failed index from re-adding the previous
                            // element's thread.
                            itemObject = null;
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }

                        ThreadEntity threadEntity = parseThread(itemObject);
                        if (threadEntity != null) {
                            topicThreadListRsp.getThreadList().add(threadEntity);
                        }
                    }
                }
                apiResult.setData(topicThreadListRsp);
            }
        }

        return apiResult;
    }

    /**
     * Builds one ThreadEntity from a list element; returns null only for a null element. Text
     * fields use optString, so missing keys become empty text and numeric fields fall back to 0.
     */
    private ThreadEntity parseThread(JSONObject itemJsonObject) {
        if (itemJsonObject == null) {
            return null;
        }
        ThreadEntity threadEntity = new ThreadEntity();

        threadEntity.setTid(itemJsonObject.optString("tid"));
        threadEntity.setTitle(itemJsonObject.optString("title"));
        threadEntity.setContent(itemJsonObject.optString("content"));
        threadEntity.setLikeCount(CommonUtils.formatStringToInteger(itemJsonObject.optString("likeCount"), 0));
        threadEntity.setPostCount(CommonUtils.formatStringToInteger(itemJsonObject.optString("postCount"), 0));
        threadEntity.setViewCount(CommonUtils.formatStringToInteger(itemJsonObject.optString("viewCount"), 0));

        // Only the integer 1 counts as true. "0", a missing value or any other number such as 2
        // leaves the flag false, and the same holds for isSticky and isHot.
        int isLike = CommonUtils.formatStringToInteger(itemJsonObject.optString("isLiked"), 0);
        threadEntity.setLike(isLike == 1);

        int isSticky = CommonUtils.formatStringToInteger(itemJsonObject.optString("isSticky"), 0);
        threadEntity.setSticky(isSticky == 1);

        int isHot = CommonUtils.formatStringToInteger(itemJsonObject.optString("isHot"), 0);
        threadEntity.setHot(isHot == 1);

        // createTime falls back to the current time when it cannot be converted to milliseconds.
        threadEntity.setCreatTime(parseDateMillis(itemJsonObject.optString("createTime"), System.currentTimeMillis()));
        threadEntity.setType(CommonUtils.formatStringToInteger(itemJsonObject.optString("type"), 0));


        if (itemJsonObject.has("images") && !itemJsonObject.isNull("images")) {
            try {
                // Each non-empty string in the array becomes one ImageEntity, with the same URL
                // used for both the full image and the thumbnail.
                String imageListStr = itemJsonObject.optString("images", "");
                JSONArray imageArray = parseJsonArray(imageListStr);

                if (imageArray != null && imageArray.length() > 0) {
                    int length = imageArray.length();
                    for (int i = 0; i < length; i++) {
                        String imageUrl = imageArray.getString(i);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            ImageEntity imageEntity = new ImageEntity();
                            imageEntity.setImageUrl(imageUrl);
                            imageEntity.setThumbUrl(imageUrl);
                            threadEntity.getImgList().add(imageEntity);
                        }
                    }

                }

            } catch (JSONException e) {
                LogController.errorWithTag(tag, "parserTopicThreadListItemJson() e = " + e.getMessage());
            }
        }

        if (itemJsonObject.has("groups") && !itemJsonObject.isNull("groups")) {
            JSONObject itemGroup = null;
            JSONArray arrayGroup = null;

            try {
                String groupsStr = itemJsonObject.optString("groups");
                // A JSONException from parsing the groups text is logged and leaves arrayGroup
                // null, so no groups are added.
                arrayGroup = parseJsonArray(groupsStr);
            } catch (JSONException e) {
                LogController.errorWithTag(tag, "parserTopicThreadListItemJson() e = " + e.getMessage());
            }

            if (arrayGroup != null && arrayGroup.length() > 0) {
                int length = arrayGroup.length();
                for (int i = 0; i < length; i++) {
                    try {
                        itemGroup = arrayGroup.getJSONObject(i);
                    } catch (JSONException e) {
                        itemGroup = null;
                        LogController.errorWithTag(tag, "parserTopicThreadListItemJson() e = " + e.getMessage());
                    }

                    if (itemGroup != null) {
                        // itemGroup is non-null here, so parseGroup always returns an entity and
                        // null is never added to the group list.
                        GroupEntity groupEntity = parseGroup(itemGroup);
                        threadEntity.getGroupList().add(groupEntity);
                    }
                }
            }
        }

        // A non-null topicId attaches the topic even when topicName is absent, in which case its
        // name is empty text.
        if (itemJsonObject.has("topicId") && !itemJsonObject.isNull("topicId")) {
            TopicEntity topicEntity = new TopicEntity();
            topicEntity.setId(itemJsonObject.optString("topicId"));
            topicEntity.setName(itemJsonObject.optString("topicName"));
            threadEntity.setTopic(topicEntity);
        }

        if (itemJsonObject.has("question") && !itemJsonObject.isNull("question")) {
            // question, promotion and user are each read as text and reparsed. If that text does
            // not parse to an object, the part is skipped and the thread keeps no question, sale
            // or user.
            JSONObject questionObject = parseJsonObject(getStringOrDefault(itemJsonObject, "question", ""));

            if (questionObject != null) {
                QuestionEntity questionEntity = new QuestionEntity();

                questionEntity.setQid(questionObject.optString("questionId"));
                questionEntity.setTitle(questionObject.optString("title"));
                questionEntity.setThreadCount(CommonUtils.formatStringToInteger(questionObject.optString("threadCount"), 0));
                threadEntity.setQuestion(questionEntity);
            }
        }

        if (itemJsonObject.has("promotion") && !itemJsonObject.isNull("promotion")) {
            JSONObject saleObject = parseJsonObject(getStringOrDefault(itemJsonObject, "promotion", ""));

            if (saleObject != null) {
                SaleEntity saleEntity = new SaleEntity();
                saleEntity.setCityId(saleObject.optString("cityId"));
                saleEntity.setProvinceId(saleObject.optString("provinceId"));

                saleEntity.setPlatformId(saleObject.optString("platformId"));
                saleEntity.setPlatformName(saleObject.optString("platformName"));
                saleEntity.setPlatformType(CommonUtils.formatStringToInteger(saleObject.optString("platformType"), 0));

                // The sale count comes from the promotion's totalCount key, not from a key named
                // count.
                saleEntity.setCount(CommonUtils.formatStringToInteger(saleObject.optString("totalCount"), 0));
                threadEntity.setSale(saleEntity);
            }
        }

        if (itemJsonObject.has("user") && !itemJsonObject.isNull("user")) {
            JSONObject userObject = parseJsonObject(getStringOrDefault(itemJsonObject, "user", ""));

            if (userObject != null) {
                UserInfoEntity userEntity = new UserInfoEntity();

                userEntity.setUserId(userObject.optString("id"));
                userEntity.setUserName(userObject.optString("name"));
                userEntity.setUserPortrait(userObject.optString("avatarUrl"));
                // The user is marked as leader only when officialFlag reads as the integer 1.
                userEntity.setLeader(CommonUtils.formatStringToInteger(userObject.optString("officialFlag"), 0) == 1);
                threadEntity.setUser(userEntity);
            }
        }
        return threadEntity;
    }

    /**
     * Maps a group object's id and name keys into a GroupEntity. The key names differ from the
     * followed-group list, which uses groupId.
     */
    private GroupEntity parseGroup(JSONObject itemJsonObject) {
        if (itemJsonObject == null) {
            return null;
        }
        GroupEntity groupEntity = new GroupEntity();

        groupEntity.setGid(itemJsonObject.optString("id"));
        groupEntity.setName(itemJsonObject.optString("name"));

        return groupEntity;
    }

}
