/*
 * Converts a JSON response into an ApiResult listing channel threads. convert copies the envelope
 * fields code, date, message and redirect, and passes each element of data.list to parseThread.
 * parseThread builds a ThreadEntity from flat counters and flags, then from optional nested parts.
 * These are images, groups via parseGroup, a topic, a linked question, a promotion mapped to a
 * SaleEntity, and the author. Each nested part is attached only when its key is present and not
 * JSON null. JSON errors are logged and skipped, so the other parts of the thread still fill in.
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
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadChannelListRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadChannelListParser extends AbstractResponseConverter<ApiResult<ThreadChannelListRsp>> {

    /**
     * Log tag for every message this converter writes.
     */
    private String tag = "BBSThreadChannelListParser";

    public ThreadChannelListParser(Gson gson) {
        super(gson);
    }

    /**
     * Builds a GroupEntity from id and name; returns null only for a null input.
     */
    private GroupEntity parseGroup(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        GroupEntity item = new GroupEntity();
        item.setGid(jo.optString("id"));
        item.setName(jo.optString("name"));
        return item;
    }

    /**
     * Returns null only for a null input, so every non-null list element yields a thread, however
     * few of its fields parse.
     */
    private ThreadEntity parseThread(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        ThreadEntity item = new ThreadEntity();
        item.setTid(jo.optString("tid"));
        item.setTitle(jo.optString("title"));
        item.setContent(jo.optString("content"));
        // Counters arrive as text and are converted with 0 passed as the default, so a missing
        // viewCount gives 0.
        item.setLikeCount(CommonUtils.formatStringToInteger(jo.optString("likeCount"), 0));
        item.setPostCount(CommonUtils.formatStringToInteger(jo.optString("postCount"), 0));
        item.setViewCount(CommonUtils.formatStringToInteger(jo.optString("viewCount"), 0));
        item.setLike(CommonUtils.formatStringToInteger(jo.optString("isLiked"), 0) == 1);
        // isSticky and isHot follow the same rule as isLiked: only the value 1 gives true, so "1"
        // sets the flag while "0" or a missing key leaves it false.
        item.setSticky(CommonUtils.formatStringToInteger(jo.optString("isSticky"), 0) == 1);
        item.setHot(CommonUtils.formatStringToInteger(jo.optString("isHot"), 0) == 1);
        // The current clock time is passed as the fallback when createTime is missing or
        // unparseable.
        item.setCreatTime(parseDateMillis(jo.optString("createTime"), System.currentTimeMillis()));
        item.setType(CommonUtils.formatStringToInteger(jo.optString("type"), 0));

        //images
        if (jo.has("images") && !jo.isNull("images")) {
            // Each non-empty string in images becomes an ImageEntity whose full and thumbnail URLs
            // are the same string. A JSONException anywhere here ends the image loop but keeps
            // images added before it.
            final String items = jo.optString("images", "");
            JSONArray array;
            try {
                array = parseJsonArray(items);
                if (null != array && array.length() > 0) {
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        String img = array.getString(i);
                        if (!TextUtils.isEmpty(img)) {
                            ImageEntity image = new ImageEntity();
                            image.setImageUrl(img);
                            image.setThumbUrl(img);
                            item.getImgList().add(image);
                        }
                    }
                }
            } catch (JSONException e) {
                LogController.errorWithTag(tag, "parserThreadChannelListItemJson() e = " + e.getMessage());
            }
        }

        //groups
        if (jo.has("groups") && !jo.isNull("groups")) {
            JSONArray array = null;
            try {
                // If groups fails to parse, array stays null, so no groups are added and parsing
                // moves on to the topic.
                array = parseJsonArray(jo.optString("groups"));
            } catch (JSONException e) {
                LogController.errorWithTag(tag, "parserThreadChannelListItemJson() e = " + e.getMessage());
            }
            if (null != array && array.length() > 0) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = null;
                    try {
                        obj = array.getJSONObject(i);
                    } catch (JSONException e) {
                        LogController.errorWithTag(tag, "parserThreadChannelListItemJson() e = " + e.getMessage());
                    }
                    if (obj != null) {
                        GroupEntity group = parseGroup(obj);
                        // obj is non-null here, so parseGroup always returns an entity and no null
                        // check is needed.
                        item.getGroupList().add(group);
                    }
                }
            }
        }

        //topic
        if (jo.has("topicId") && !jo.isNull("topicId")) {
            // topicName may be empty.
            TopicEntity top = new TopicEntity();
            top.setId(jo.optString("topicId"));
            top.setName(jo.optString("topicName"));
            item.setTopic(top);
        }

        //question
        if (jo.has("question") && !jo.isNull("question")) {
            // The nested question is read as a string and parsed again. Its id, title and thread
            // count are copied, with threadCount defaulting to 0. A question that does not parse
            // leaves none attached.
            JSONObject question = parseJsonObject(getStringOrDefault(jo, "question", ""));
            if (question != null) {
                QuestionEntity qitem = new QuestionEntity();
                qitem.setQid(question.optString("questionId"));
                qitem.setTitle(question.optString("title"));
                qitem.setThreadCount(CommonUtils.formatStringToInteger(question.optString("threadCount"), 0));
                item.setQuestion(qitem);
            }
        }

        //sale(promotion)
        if (jo.has("promotion") && !jo.isNull("promotion")) {
            // Region and platform ids and the platform name are copied as strings. platformType
            // and totalCount are converted with 0 as the default, so totalCount "5" gives a count
            // of 5.
            JSONObject promotion = parseJsonObject(getStringOrDefault(jo, "promotion", ""));
            if (promotion != null) {
                SaleEntity sale = new SaleEntity();
                sale.setCityId(promotion.optString("cityId"));
                sale.setProvinceId(promotion.optString("provinceId"));
                sale.setPlatformId(promotion.optString("platformId"));
                sale.setPlatformName(promotion.optString("platformName"));
                sale.setPlatformType(CommonUtils.formatStringToInteger(promotion.optString("platformType"), 0));
                sale.setCount(CommonUtils.formatStringToInteger(promotion.optString("totalCount"), 0));
                item.setSale(sale);
            }
        }

        //user
        if (jo.has("user") && !jo.isNull("user")) {
            // The author is parsed again from its string form. officialFlag equal to 1 sets the
            // leader flag, and a missing or other value clears it.
            JSONObject user = parseJsonObject(getStringOrDefault(jo, "user", ""));
            if (user != null) {
                UserInfoEntity uinfo = new UserInfoEntity();
                uinfo.setUserId(user.optString("id"));
                uinfo.setUserName(user.optString("name"));
                uinfo.setUserPortrait(user.optString("avatarUrl"));
                uinfo.setLeader(CommonUtils.formatStringToInteger(user.optString("officialFlag"), 0) == 1);

                item.setUser(uinfo);
            }
        }
        return item;
    }

    @Override
    public ApiResult<ThreadChannelListRsp> convert(ResponseBody originResponseBody) throws IOException {
        if (originResponseBody == null) {
            // A null body gives a null result, not an ApiResult with an error code.
            LogController.logInfoWithTag(tag, "BBSThreadChannelListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            // string() consumes the body, so it is read exactly once. On an IOException the error
            // is logged and jsonstr stays empty.
            jsonstr = originResponseBody.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BBSThreadChannelListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<ThreadChannelListRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        // A top-level object that cannot be parsed also gives a null result.
        if (jsonObject == null) {
            return null;
        }
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""), System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(jsonObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            JSONObject dataObj = parseJsonObject(getStringOrDefault(jsonObject, "data", ""));
            // data is set only when data parses and holds a non-null list; otherwise only the
            // envelope fields come back.
            if (dataObj != null && dataObj.has("list") && !dataObj.isNull("list")) {
                ThreadChannelListRsp rsp = new ThreadChannelListRsp();
                JSONArray array = null;
                try {
                    array = parseJsonArray(dataObj.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                }
                if (array != null && array.length() > 0) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = null;
                        try {
                            // A JSONException at one index is logged and that element skipped, so
                            // the remaining threads are still collected.
                            obj = array.getJSONObject(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (obj != null) {
                            ThreadEntity threadItem = parseThread(obj);
                            if (threadItem != null) {
                                rsp.getThreadList().add(threadItem);
                            }
                        }
                    }
                }
                // Set even when the list failed to parse or was empty, in which case no threads
                // were added.
                apiResult.setData(rsp);
            }
        }
        return apiResult;
    }
}
