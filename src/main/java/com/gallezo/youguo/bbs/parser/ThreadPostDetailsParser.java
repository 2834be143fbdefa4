/*
 * Turns the HTTP body of a single-post detail request into an ApiResult that holds a
 * ThreadPostDetailsRsp with one PostEntity. convert reads the envelope fields code, date, message
 * and redirect, then parses an optional data object. From it, it copies the post's tid, pid,
 * content, like state, like count and creation time. It then attaches up to two users built from
 * the nested user and publisher objects.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.PostEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadPostDetailsRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

public class ThreadPostDetailsParser extends AbstractResponseConverter<ApiResult<ThreadPostDetailsRsp>> {
    /**
     * Log tag passed to every LogController call in this parser.
     */
    private String tag = "BBSThreadPostDetailsParser";

    public ThreadPostDetailsParser(Gson gson) {
        super(gson);
    }

    /**
     * Returns null when the body is missing, the read yields null, or the top-level text does not
     * parse as an object. It returns the envelope without data when data is absent, JSON null or
     * not an object.
     */
    @Override
    public ApiResult<ThreadPostDetailsRsp> convert(ResponseBody responseBody) throws IOException {
        if (responseBody == null) {
            LogController.warnWithTag(tag, "BBSThreadPostDetailsParser  failed, ResponseBody is null");
            return null;
        }
        // If reading throws IOException, the exception is logged and parsing goes on with this
        // empty text.
        String jsonStr = "";
        try {
            jsonStr = responseBody.string();

            if (jsonStr == null) {
                LogController.warnWithTag(tag, "BBSThreadPostDetailsParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<ThreadPostDetailsRsp> rsp = new ApiResult<>();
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

        ThreadPostDetailsRsp detailsRsp = new ThreadPostDetailsRsp();


        PostEntity postEntity = new PostEntity();

        // tid and pid are kept as text, and optString turns an absent key into an empty string.
        postEntity.setTid(dataObj.optString("tid"));

        postEntity.setPid(dataObj.optString("pid"));
        postEntity.setContent(dataObj.optString("content"));

        // isLiked counts as true only when it converts to 1; "0" or any other number gives false.
        postEntity.setLike(CommonUtils.formatStringToInteger(dataObj.optString("isLiked"), 0) == 1);
        postEntity.setLikeCount(CommonUtils.formatStringToInteger(dataObj.optString("likeCount"), 0));

        // createTime goes through CommonUtils.safeTransferDateStr, with the current clock time as
        // the fallback, rather than through the base-class parseDateMillis.
        postEntity.setCreatTime(CommonUtils.safeTransferDateStr(dataObj.optString("createTime"), System.currentTimeMillis()));

        // Both user blocks build a UserInfoEntity from a nested object with id, name, avatarUrl
        // and officialFlag. Each block is skipped when its key is absent or JSON null, or when the
        // value does not parse as an object.
        if (dataObj.has("user") && !dataObj.isNull("user")) {
            JSONObject userObj = parseJsonObject(getStringOrDefault(dataObj, "user", ""));
            if (userObj != null) {

                UserInfoEntity user = new UserInfoEntity();
                user.setUserId(userObj.optString("id"));
                user.setUserName(userObj.optString("name"));
                user.setUserPortrait(userObj.optString("avatarUrl"));
                user.setLeader(CommonUtils.formatStringToInteger(userObj.optString("officialFlag"), 0) == 1);

                postEntity.setUser(user);
            }


        }


        if (dataObj.has("publisher") && !dataObj.isNull("publisher")) {
            JSONObject publisherObj = parseJsonObject(getStringOrDefault(dataObj, "publisher", ""));
            if (publisherObj != null) {

                UserInfoEntity user = new UserInfoEntity();
                user.setUserId(publisherObj.optString("id"));
                user.setUserName(publisherObj.optString("name"));
                user.setUserPortrait(publisherObj.optString("avatarUrl"));
                user.setLeader(CommonUtils.formatStringToInteger(publisherObj.optString("officialFlag"), 0) == 1);

                // The publisher is stored apart from the user, so a post may end up with both, one
                // or neither.
                postEntity.setPublisher(user);
            }


        }

        // The post is attached whenever data parsed as an object, even if both user blocks were
        // skipped.
        detailsRsp.setPostEntity(postEntity);
        rsp.setData(detailsRsp);

        return rsp;
    }
}
