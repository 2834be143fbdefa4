/*
 * Turns the HTTP body of a post-list request into an ApiResult that holds a ThreadPostListRsp: a
 * total count plus a list of PostEntity items, each with nested comments. convert parses the
 * envelope, reads commentCount and walks the list array, passing each object to parseThreadPost.
 * That method fills one post and walks its comments array through parseComment, which also records
 * a replyUser. Elements that are not objects are logged and skipped, so the output keeps the
 * usable elements in their original order.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.PostEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadPostListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadPostListParser extends AbstractResponseConverter<ApiResult<ThreadPostListRsp>> {

    /**
     * Log tag passed to every LogController call in this parser.
     */
    private String tag = "BBSThreadPostListParser";

    public ThreadPostListParser(Gson gson) {
        super(gson);
    }

    /**
     * Returns null for a missing body or top-level text that does not parse as an object.
     * Otherwise it returns the envelope, with data set only when data parses as an object and has
     * a non-null list key.
     */
    @Override
    public ApiResult<ThreadPostListRsp> convert(ResponseBody responseBody) throws IOException {
        if (responseBody == null) {
            LogController.warnWithTag(tag, "BBSThreadPostListParser  failed, ResponseBody is null");
            return null;
        }
        // If reading throws IOException, the exception is logged and parsing goes on with this
        // empty text.
        String jsonStr = "";
        try {
            jsonStr = responseBody.string();

            if (jsonStr == null) {
                LogController.warnWithTag(tag, "BBSThreadPostListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }


        ApiResult<ThreadPostListRsp> rsp = new ApiResult<>();
        JSONObject responseObj = parseJsonObject(jsonStr);
        if (responseObj == null) {
            return null;
        }
        rsp.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(responseObj, "code", ""), 0));
        rsp.setTime(parseDateMillis(getStringOrDefault(responseObj, "date", ""), System.currentTimeMillis()));
        rsp.setMessage(getStringOrDefault(responseObj, "message", ""));
        rsp.setRedirect(getStringOrDefault(responseObj, "redirect", ""));

        if (!responseObj.has("data") || responseObj.isNull("data")) {
            return rsp;
        }
        JSONObject dataObj = parseJsonObject(getStringOrDefault(responseObj, "data", ""));
        if (dataObj == null) {
            return rsp;
        }
        ThreadPostListRsp postListRsp = new ThreadPostListRsp();
        // The total comes from commentCount, not from the number of items parsed, so it can differ
        // from the list size: for example, a page of 10 posts with a commentCount of 57.
        postListRsp.setTotalCount(CommonUtils.formatStringToInteger(dataObj.optString("commentCount"), 0));

        // The response is attached only inside this branch. A data object with no list, or with a
        // JSON-null list, gives a result whose data is never set, so the commentCount read above
        // does not reach the caller.
        if (dataObj.has("list") && !dataObj.isNull("list")) {
            JSONArray array = null;
            try {
                array = parseJsonArray(dataObj.optString("list"));
            } catch (JSONException e) {
                LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
            }
            // A list that fails to parse, or an empty array, skips the loop, but the response is
            // still attached with its total and no posts.
            if (array != null && array.length() > 0) {
                int length = array.length();
                JSONObject object = null;
                for (int i = 0; i < length; i++) {
                    // Cleared at the start of each pass so that a failed getJSONObject does not
                    // add the previous element again.
                    object = null;
                    try {
                        object = array.getJSONObject(i);
                    } catch (JSONException e) {
                        LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                    }
                    if (object != null) {
                        PostEntity post = parseThreadPost(object);
                        if (post != null) {
                            postListRsp.getPostList().add(post);
                        }

                    }

                }
            }
            rsp.setData(postListRsp);
        }


        return rsp;
    }

    /**
     * Builds one top-level post from its ids, content, like state, like count, reply count and
     * creation time, then an optional user and any comments. It returns null only for null input.
     */
    private PostEntity parseThreadPost(JSONObject entityObj) {
        if (entityObj == null) {
            return null;
        }

        PostEntity entity = new PostEntity();
        entity.setTid(entityObj.optString("tid"));
        entity.setContent(entityObj.optString("content"));
        entity.setPid(entityObj.optString("pid"));
        entity.setLike(CommonUtils.formatStringToInteger(entityObj.optString("isLiked"), 0) == 1);
        entity.setLikeCount(CommonUtils.formatStringToInteger(entityObj.optString("likeCount"), 0));
        // postCount is read from totalCount; comments built by parseComment do not set this field.
        entity.setPostCount(CommonUtils.formatStringToInteger(entityObj.optString("totalCount"), 0));
        // safeTransferDateStr is given the clock time at parse time as its fallback, so each post
        // without a createTime gets the moment it was parsed.
        entity.setCreatTime(CommonUtils.safeTransferDateStr(entityObj.optString("createTime"), System.currentTimeMillis()));
        if (entityObj.has("user") && !entityObj.isNull("user")) {
            JSONObject userObj = parseJsonObject(getStringOrDefault(entityObj, "user", ""));
            if (userObj != null) {

                UserInfoEntity user = new UserInfoEntity();
                user.setUserId(userObj.optString("id"));
                user.setUserName(userObj.optString("name"));
                user.setUserPortrait(userObj.optString("avatarUrl"));
                user.setLeader(CommonUtils.formatStringToInteger(userObj.optString("officialFlag"), 0) == 1);

                entity.setUser(user);
            }


        }


        // Comments are optional; a comments value that fails to parse as an array is logged, and
        // the post is returned with no comments added.
        if (entityObj.has("comments") && !entityObj.isNull("comments")) {
            JSONArray comments = null;
            try {
                comments = parseJsonArray(entityObj.optString("comments"));
            } catch (JSONException e) {
                LogController.errorWithTag(tag, "parserThreadPostListItemJson() e = " + e.getMessage());
            }

            if (comments != null && comments.length() > 0) {

                int length = comments.length();

                JSONObject cObj = null;
                for (int i = 0; i < length; i++) {

                    // Cleared on each pass so that a failed getJSONObject does not add the
                    // previous comment a second time.
                    cObj = null;
                    try {
                        cObj = comments.getJSONObject(i);
                    } catch (JSONException e) {
                        LogController.errorWithTag(tag, "parserThreadPostListItemJson() e = " + e.getMessage());
                    }
                    if (cObj != null) {

                        PostEntity postEntity = parseComment(cObj);

                        if (postEntity != null) {
                            entity.getCommentsList().add(postEntity);
                        }
                    }
                }

            }
        }


        return entity;

    }

    /**
     * Builds one comment the way a post is built, but without tid or a count. It also adds a
     * second user from replyUser when present, and returns null only for null input.
     */
    private PostEntity parseComment(JSONObject entityObj) {
        if (entityObj == null) {
            return null;
        }
        PostEntity entity = new PostEntity();
        entity.setContent(entityObj.optString("content"));
        entity.setPid(entityObj.optString("pid"));
        entity.setCreatTime(CommonUtils.safeTransferDateStr(entityObj.optString("createTime"), System.currentTimeMillis()));
        entity.setLike(CommonUtils.formatStringToInteger(entityObj.optString("isLiked"), 0) == 1);
        entity.setLikeCount(CommonUtils.formatStringToInteger(entityObj.optString("likeCount"), 0));
        if (entityObj.has("user") && !entityObj.isNull("user")) {
            JSONObject userObj = parseJsonObject(getStringOrDefault(entityObj, "user", ""));
            if (userObj != null) {

                UserInfoEntity user = new UserInfoEntity();
                user.setUserId(userObj.optString("id"));
                user.setUserName(userObj.optString("name"));
                user.setUserPortrait(userObj.optString("avatarUrl"));
                user.setLeader(CommonUtils.formatStringToInteger(userObj.optString("officialFlag"), 0) == 1);

                entity.setUser(user);
            }
        }
        // replyUser has the same nested shape as user (id, name, avatarUrl, officialFlag) and is
        // stored through setReplyUser.
        if (entityObj.has("replyUser") && !entityObj.isNull("replyUser")) {

            JSONObject rUserObj = parseJsonObject(getStringOrDefault(entityObj, "replyUser", ""));
            if (rUserObj != null) {

                UserInfoEntity user = new UserInfoEntity();
                user.setUserId(rUserObj.optString("id"));
                user.setUserName(rUserObj.optString("name"));
                user.setUserPortrait(rUserObj.optString("avatarUrl"));
                user.setLeader(CommonUtils.formatStringToInteger(rUserObj.optString("officialFlag"), 0) == 1);

                entity.setReplyUser(user);

            }
        }
        return entity;
    }

}
