/*
 * Parses a user's reply list. Each object in data.list becomes a PostEntity through parsePost, and
 * the posts are collected in a UserReplyListRsp in array order. convert handles the envelope and
 * the array, and skips elements it cannot read. parsePost maps one reply, together with an
 * optional quoted post, an optional original thread and an optional author. Data is attached only
 * when "data" and its "list" are present and not null. A list that is empty or does not parse
 * still gives an empty UserReplyListRsp.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.PostEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.UserReplyListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBS 用户回复列表
 */
public class BBSUserReplyListParser extends AbstractResponseConverter<ApiResult<UserReplyListRsp>> {
    private String tag = "BBSUserReplyListParser";

    public BBSUserReplyListParser(Gson gson) {
        super(gson);
    }

    /**
     * Returns null only for null input. Each optional part, quote, original and user, is attached
     * only when its key is present, not null and parses to an object, so a reply can lack any of
     * them.
     */
    private PostEntity parsePost(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        PostEntity postEntity = new PostEntity();
        // The reply's own id comes from "directPostId", while the quoted post and the thread use
        // "id".
        postEntity.setPid(jsonObject.optString("directPostId"));
        postEntity.setContent(jsonObject.optString("content"));
        // CommonUtils.safeTransferDateStr is used, with the current time as the fallback, so an
        // unreadable createTime still gives a time.
        postEntity.setCreatTime(CommonUtils.safeTransferDateStr(jsonObject.optString("createTime"), System.currentTimeMillis()));
		// The quoted post carries only its id, its content and an author built from "userId" and
		// "userName". That author has no portrait or leader flag.
		if(jsonObject.has("quote") && !jsonObject.isNull("quote")) {
			JSONObject json = parseJsonObject(getStringOrDefault(jsonObject,"quote",""));
			if(json != null) {
				PostEntity quotePost = new PostEntity();
				quotePost.setPid(json.optString("id"));
				quotePost.setContent(json.optString("content"));

				UserInfoEntity quoteUser = new UserInfoEntity();
				quoteUser.setUserId(json.optString("userId"));
				quoteUser.setUserName(json.optString("userName"));
				quotePost.setUser(quoteUser);
				postEntity.setQuotePost(quotePost);
			}
		}
		
		// The "original" object is stored as the quoted thread, with only its id and content.
		if(jsonObject.has("original") && !jsonObject.isNull("original")) {
			JSONObject threadJson = parseJsonObject(getStringOrDefault(jsonObject,"original",""));
			if(threadJson != null) {
				ThreadEntity threadEntity = new ThreadEntity();
				threadEntity.setTid(threadJson.optString("id"));
		        threadEntity.setContent(threadJson.optString("content"));
				postEntity.setQuoteThread(threadEntity);
			}
		}
		
        // The author's keys are "id", "name" and "avatarUrl". An officialFlag of exactly 1 marks a
        // leader, and any other value or a missing flag gives false.
        if(jsonObject.has("user") && !jsonObject.isNull("user")) {
        	JSONObject userJson = parseJsonObject(getStringOrDefault(jsonObject,"user",""));
	        if (userJson != null) {
				UserInfoEntity userInfoEntity = new UserInfoEntity();
				userInfoEntity.setUserId(userJson.optString("id"));
				userInfoEntity.setUserName(userJson.optString("name"));
				userInfoEntity.setUserPortrait(userJson.optString("avatarUrl"));
				userInfoEntity.setLeader(CommonUtils.formatStringToInteger(userJson.optString("officialFlag"), 0) == 1);
				postEntity.setUser(userInfoEntity);
        	}
        }
		return postEntity;
	}

    @Override
    public ApiResult<UserReplyListRsp> convert(ResponseBody responseBody) throws IOException {
        if (responseBody == null) {
            LogController.logInfoWithTag(tag, "BBSUserReplyListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            jsonstr = responseBody.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BBSUserReplyListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<UserReplyListRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (jsonObject == null) {
            return null;
        }
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""),System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(jsonObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        // "data" is read as a string and parsed again, and "list" is then read as text and turned
        // back into an array.
        if(jsonObject.has("data") && !jsonObject.isNull("data")) {
        	JSONObject jsondata =  parseJsonObject(getStringOrDefault(jsonObject, "data", ""));
        	if(jsondata != null && jsondata.has("list") && !jsondata.isNull("list")) {
        		UserReplyListRsp replyList = new UserReplyListRsp();
        		JSONArray groupArray = null;
        		try {
        			groupArray = parseJsonArray(jsondata.optString("list"));
        		} catch (JSONException e) {
        			LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        		}
        		JSONObject arrayitem = null;
        		if(groupArray != null && groupArray.length() > 0) {
                    int len = groupArray.length();
                    for (int i = 0; i < len; i++) {
                        // Reset on each pass, so an element that fails to read does not add the
                        // previous reply again.
                        arrayitem = null;
                        try {
                            arrayitem = groupArray.getJSONObject(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (arrayitem != null) {
                            PostEntity post = parsePost(arrayitem);
                            if (post != null) {
                                replyList.getPostList().add(post);
                            }
                        }
                    }
        		}
                // Attached even if no reply was added.
                apiResult.setData(replyList);
        	}
        }
        return apiResult;
    }
}
