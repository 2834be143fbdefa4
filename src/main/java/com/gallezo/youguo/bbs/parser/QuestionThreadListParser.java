/*
 * Converts a JSON response into an ApiResult carrying the threads posted under a question. convert
 * copies the envelope fields code, date, message and redirect, reads answerCount from data, and
 * feeds each element of data.list to parseThread. parseThread builds a ThreadEntity from flat
 * fields, then from optional nested parts: images, groups (each handled by parseGroup), a topic
 * and the author. Each optional part is skipped when its key is absent or JSON null. JSON errors
 * are logged rather than thrown, so a partly malformed element still yields a thread.
 */
package com.gallezo.youguo.bbs.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.QuestionThreadListRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionThreadListParser extends AbstractResponseConverter<ApiResult<QuestionThreadListRsp>> {

    /**
     * Log tag for every message this converter writes.
     */
    private String tag = "BBSQuestionThreadListParser";

    public QuestionThreadListParser(Gson gson) {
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
     * Counters arrive as text and are converted with 0 passed as the default, so a missing
     * likeCount gives a count of 0.
     */
    private ThreadEntity parseThread(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        ThreadEntity item = new ThreadEntity();
        item.setTid(jo.optString("tid"));
        item.setTitle(jo.optString("title"));
        item.setContent(jo.optString("content"));
        item.setLikeCount(CommonUtils.formatStringToInteger(jo.optString("likeCount"), 0));
        item.setPostCount(CommonUtils.formatStringToInteger(jo.optString("postCount"), 0));
        item.setViewCount(CommonUtils.formatStringToInteger(jo.optString("viewCount"), 0));
        // Only the value 1 marks the thread as liked; "0" or a missing key gives false.
        item.setLike(CommonUtils.formatStringToInteger(jo.optString("isLiked"), 0) == 1);
        // The current clock time is passed as the fallback when createTime is missing or
        // unparseable.
        item.setCreatTime(parseDateMillis(jo.optString("createTime"), System.currentTimeMillis()));
        item.setType(CommonUtils.formatStringToInteger(jo.optString("type"), 0));

        //images
        if (jo.has("images") && !jo.isNull("images")) {
            // Each non-empty string in images becomes one ImageEntity whose full and thumbnail
            // URLs are the same string, and empty entries are skipped. A JSONException anywhere in
            // this block ends the image loop for this thread but keeps the images added before it.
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
                LogController.errorWithTag(tag, "parserQuestionThreadListItemJson() e = " + e.getMessage());
            }
        }

        //groups
        if (jo.has("groups") && !jo.isNull("groups")) {
            JSONArray array = null;
            try {
                // If groups fails to parse, array stays null, so no groups are added and the rest
                // of the thread is still built.
                array = parseJsonArray(jo.optString("groups"));
            } catch (JSONException e) {
                LogController.errorWithTag(tag, "parserQuestionThreadListItemJson() e = " + e.getMessage());
            }
            if (null != array && array.length() > 0) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = null;
                    try {
                        obj = array.getJSONObject(i);
                    } catch (JSONException e) {
                        LogController.errorWithTag(tag, "parserQuestionThreadListItemJson() e = " + e.getMessage());
                    }
                    if (obj != null) {
                        // obj is non-null here, so parseGroup always returns an entity and no null
                        // check is needed before adding it.
                        GroupEntity group = parseGroup(obj);
                        item.getGroupList().add(group);
                    }
                }
            }
        }

        //topic
        if (jo.has("topicId") && !jo.isNull("topicId")) {
            // A topic is attached only when topicId is present and non-null. topicName comes from
            // optString, so it is empty text when absent.
            TopicEntity top = new TopicEntity();
            top.setId(jo.optString("topicId"));
            top.setName(jo.optString("topicName"));
            item.setTopic(top);
        }

        //user
        if (jo.has("user") && !jo.isNull("user")) {
            // The nested user object is read back as a string and parsed again. A null result
            // leaves the thread without a user.
            JSONObject user = parseJsonObject(getStringOrDefault(jo, "user", ""));
            if (user != null) {
                UserInfoEntity uinfo = new UserInfoEntity();
                uinfo.setUserId(user.optString("id"));
                uinfo.setUserName(user.optString("name"));
                uinfo.setUserPortrait(user.optString("avatarUrl"));
                // officialFlag equal to 1 sets the leader flag; any other value, or none, clears
                // it.
                uinfo.setLeader(CommonUtils.formatStringToInteger(user.optString("officialFlag"), 0) == 1);

                item.setUser(uinfo);
            }
        }
        return item;
    }

    @Override
    public ApiResult<QuestionThreadListRsp> convert(ResponseBody originResponseBody) throws IOException {
        if (originResponseBody == null) {
            // A null body gives a null result, not an ApiResult with an error code.
            LogController.logInfoWithTag(tag, "BBSQuestionThreadListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            // string() consumes the body, so it is read exactly once. On an IOException the error
            // is logged and jsonstr stays empty, leaving the outcome to parseJsonObject.
            jsonstr = originResponseBody.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BBSQuestionThreadListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<QuestionThreadListRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        // A top-level object that cannot be parsed gives a null result as well.
        if (jsonObject == null) {
            return null;
        }
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""), System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(jsonObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            JSONObject dataObj = parseJsonObject(getStringOrDefault(jsonObject, "data", ""));
            // Unlike the other parsers, a data object that cannot be parsed returns the envelope
            // at once, with no data set.
            if (dataObj == null) {
                return apiResult;
            }
            QuestionThreadListRsp rsp = new QuestionThreadListRsp();
            // answerCount is converted with 0 as the default and stored through setType on the
            // response.
            rsp.setType(CommonUtils.formatStringToInteger(dataObj.optString("answerCount"), 0));
            // When list is absent or null, rsp and its answerCount value are dropped, and data
            // stays unset.
            if (dataObj.has("list") && !dataObj.isNull("list")) {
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
