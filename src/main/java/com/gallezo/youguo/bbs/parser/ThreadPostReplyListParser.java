/*
 * Turns the HTTP body of a reply-list request into an ApiResult that holds a
 * ThreadPostReplyListRsp: a total count and a flat list of replies. convert parses the envelope,
 * reads totalCount and passes each object in the list array to parseReply. parseReply builds a
 * PostEntity with tid, pid, content, like state, creation time and up to two users, taken from
 * user and replyUser. Replies carry no nested comments.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.PostEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadPostReplyListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadPostReplyListParser extends AbstractResponseConverter<ApiResult<ThreadPostReplyListRsp>> {

    /**
     * Log tag passed to every LogController call in this parser.
     */
    private String tag = "BBSThreadPostReplyListParser";

    public ThreadPostReplyListParser(Gson gson) {
        super(gson);
    }

    /**
     * Returns null for a missing body or top-level text that does not parse as an object.
     * Otherwise it returns the envelope, with data set only when data parses as an object and has
     * a non-null list key.
     */
    @Override
    public ApiResult<ThreadPostReplyListRsp> convert(ResponseBody responseBody) throws IOException {
        if (responseBody == null) {
            LogController.warnWithTag(tag, "BBSThreadPostReplyListParser  failed, ResponseBody is null");
            return null;
        }
        // If reading throws IOException, the exception is logged and parsing goes on with this
        // empty text.
        String jsonStr = "";
        try {
            jsonStr = responseBody.string();

            if (jsonStr == null) {
                LogController.warnWithTag(tag, "BBSThreadPostReplyListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<ThreadPostReplyListRsp> rsp = new ApiResult<>();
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
        ThreadPostReplyListRsp postListRsp = new ThreadPostReplyListRsp();
        // The total is read from totalCount on its own and can differ from the number of replies
        // parsed on this page.
        postListRsp.setTotalCount(CommonUtils.formatStringToInteger(dataObj.optString("totalCount"), 0));

        // The response is attached only inside this branch, so a data object with no list leaves
        // the result's data unset, and the total read above does not reach the caller.
        if (dataObj.has("list") && !dataObj.isNull("list")) {
            JSONArray arr = null;
            try {
                arr = parseJsonArray(dataObj.optString("list"));
            } catch (JSONException e) {
                LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
            }
            // An empty or unparsable list skips the loop, but the response is still attached with
            // its total and no replies.
            if (arr != null && arr.length() > 0) {
                int length = arr.length();

                JSONObject postObj = null;
                for (int i = 0; i < length; i++) {
                    // Cleared at the start of each pass so that a failed getJSONObject does not
                    // add the previous reply again.
                    postObj = null;
                    try {
                        postObj = arr.getJSONObject(i);
                    } catch (JSONException e) {
                        LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                    }

                    if (postObj != null) {

                        PostEntity postEntity = parseReply(postObj);
                        if (postEntity != null) {
                            postListRsp.getPostList().add(postEntity);
                        }
                    }

                }
            }

            rsp.setData(postListRsp);
        }


        return rsp;


    }


    /**
     * Maps one reply object into a PostEntity. It returns null only for null input, so every
     * element that parsed as an object yields one entry.
     */
    private PostEntity parseReply(JSONObject jsonObject) {


        if (jsonObject == null) {
            return null;
        }
        PostEntity entity = new PostEntity();
        entity.setContent(jsonObject.optString("content"));
        entity.setTid(jsonObject.optString("tid"));
        entity.setPid(jsonObject.optString("pid"));


        // isLiked counts as true only when it converts to 1; the like count uses 0 as its
        // fallback.
        entity.setLike(CommonUtils.formatStringToInteger(jsonObject.optString("isLiked"), 0) == 1);
        entity.setLikeCount(CommonUtils.formatStringToInteger(jsonObject.optString("likeCount"), 0));

        // The current clock time is the fallback for createTime when safeTransferDateStr cannot
        // use the text.
        entity.setCreatTime(CommonUtils.safeTransferDateStr(jsonObject.optString("createTime"), System.currentTimeMillis()));


        if (jsonObject.has("user") && !jsonObject.isNull("user")) {
            JSONObject userObj = parseJsonObject(getStringOrDefault(jsonObject, "user", ""));
            if (userObj != null) {

                UserInfoEntity user = new UserInfoEntity();
                user.setUserId(userObj.optString("id"));
                user.setUserName(userObj.optString("name"));
                user.setUserPortrait(userObj.optString("avatarUrl"));
                user.setLeader(CommonUtils.formatStringToInteger(userObj.optString("officialFlag"), 0) == 1);

                entity.setUser(user);
            }


        }

        // replyUser uses the same nested fields as user and is stored separately, so a reply may
        // carry both users, one or neither.
        if (jsonObject.has("replyUser") && !jsonObject.isNull("replyUser")) {

            JSONObject rUserObj = parseJsonObject(getStringOrDefault(jsonObject, "replyUser", ""));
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
