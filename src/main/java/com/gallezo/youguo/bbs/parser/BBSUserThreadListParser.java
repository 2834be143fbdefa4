/*
 * Parses a user's thread list. convert reads the envelope and the data.list array, and hands each
 * object to parseThread. parseThread builds a ThreadEntity with counts, time, type, like flag,
 * image list, group list, optional topic and optional author. parseGroup supplies the id and name
 * for each group. Data is attached only when "data" and "list" are present and not null. Elements
 * that are not objects are logged and skipped, and the order of the rest is kept.
 */
package com.gallezo.youguo.bbs.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.UserThreadListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBS 用户贴子列表
 */
public class BBSUserThreadListParser extends AbstractResponseConverter<ApiResult<UserThreadListRsp>> {
    private String tag = "BBSUserThreadListParser";

    public BBSUserThreadListParser(Gson gson) {
        super(gson);
    }

    /**
     * Returns null only for null input, so each non-null group object yields an entry.
     */
    private GroupEntity parseGroup(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        GroupEntity groupEntity = new GroupEntity();
        groupEntity.setGid(jsonObject.optString("id"));
        groupEntity.setName(jsonObject.optString("name"));
        return groupEntity;
    }

    /**
     * Returns null only for null input. Each nested part is optional and left unset when its key
     * is absent or null.
     */
    private ThreadEntity parseThread(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
		ThreadEntity item = new ThreadEntity();
        item.setTid(jsonObject.optString("id"));
        item.setTitle(jsonObject.optString("title"));
        item.setContent(jsonObject.optString("content"));
        item.setLikeCount(CommonUtils.formatStringToInteger(jsonObject.optString("likeCount"), 0));
        // The post count is taken from "commentCount".
        item.setPostCount(CommonUtils.formatStringToInteger(jsonObject.optString("commentCount"), 0));
        // Unlike the reply parser, the time here goes through parseDateMillis, with the current
        // time as the fallback.
        item.setCreatTime(parseDateMillis(jsonObject.optString("createTime"),System.currentTimeMillis()));
        item.setType(CommonUtils.formatStringToInteger(jsonObject.optString("type"), 0));
        // Only an isLiked value of exactly 1 counts as liked.
        item.setLike(CommonUtils.formatStringToInteger(jsonObject.optString("isLiked"), 0) == 1);

		// Each non-empty string in "images" is used as both the full and the thumbnail URL. The
		// try wraps the whole loop, so a JSONException stops it and keeps the images added before
		// the failing element.
		if(jsonObject.has("images") && !jsonObject.isNull("images")) {
			try {
				JSONArray imageArray = parseJsonArray(jsonObject.optString("images", ""));
				if (imageArray != null && imageArray.length() > 0) {
					int len = imageArray.length();
					for (int i = 0; i < len; i++) {
						String urlString = imageArray.getString(i);
						if(!TextUtils.isEmpty(urlString)) {
							ImageEntity entity = new ImageEntity();
							entity.setImageUrl(urlString);
							entity.setThumbUrl(urlString);
							item.getImgList().add(entity);
						}
					}
				}
			}catch (JSONException e){
				LogController.errorWithTag(tag, "parserUserThreadListItemJson() e = " + e.getMessage());
			}
		}

        // No null check is needed before adding, because parseGroup returns null only for null
        // input and arrayitem is checked first.
        if(jsonObject.has("groups") && !jsonObject.isNull("groups")) {
        	JSONArray groupArray = null;
        	try {
        		groupArray = parseJsonArray(jsonObject.optString("groups"));
        	} catch (JSONException e) {
        		LogController.errorWithTag(tag, "parserUserThreadListItemJson() e = " + e.getMessage());
        	}
        	JSONObject arrayitem = null;
        	if(groupArray != null && groupArray.length() > 0) {
            	int len = groupArray.length();
            	for (int i = 0; i < len; i++) {
            		try {
                		// Cleared inside the try, so a failed getJSONObject leaves null here and
                		// not the previous group.
                		arrayitem = null;
                		arrayitem = groupArray.getJSONObject(i);
                 	} catch (JSONException e) {
                		LogController.errorWithTag(tag, "parserUserThreadListItemJson() e = " + e.getMessage());
                 	}
                 	if(arrayitem != null) {
						GroupEntity grouuitem = parseGroup(arrayitem);
						item.getGroupList().add(grouuitem);
                	}
               }
    		 }
        }

		// A non-null topicId always attaches a TopicEntity, even if topicName is absent.
		if(jsonObject.has("topicId") && !jsonObject.isNull("topicId")) {
			TopicEntity topicEntity = new TopicEntity();
			topicEntity.setId(jsonObject.optString("topicId"));
			// optString gives "" when "topicName" is missing, so the topic then has an id and an
			// empty name.
			topicEntity.setName(jsonObject.optString("topicName"));
			item.setTopic(topicEntity);
		}

		// An officialFlag of exactly 1 marks a leader, the same rule the reply parser uses.
		if(jsonObject.has("user") && !jsonObject.isNull("user")) {
			JSONObject userJson = parseJsonObject(getStringOrDefault(jsonObject,"user",""));
			if(userJson != null) {
				UserInfoEntity userInfoEntity = new UserInfoEntity();
				userInfoEntity.setUserId(userJson.optString("id"));
				userInfoEntity.setUserName(userJson.optString("name"));
				userInfoEntity.setUserPortrait(userJson.optString("avatarUrl"));
				userInfoEntity.setLeader(CommonUtils.formatStringToInteger(userJson.optString("officialFlag"), 0) == 1);
				item.setUser(userInfoEntity);
			}
		}
		return item;
    }

    @Override
    public ApiResult<UserThreadListRsp> convert(ResponseBody responseBody) throws IOException {
        if (responseBody == null) {
            LogController.logInfoWithTag(tag, "BBSUserThreadListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            jsonstr = responseBody.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BBSUserThreadListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<UserThreadListRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (jsonObject == null) {
            return null;
        }
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""),System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(jsonObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        // "data" is read as a string and parsed again. If it is not an object with a non-null
        // "list", the result is returned without data.
        if(jsonObject.has("data") && !jsonObject.isNull("data")) {
			JSONObject jsondata =  parseJsonObject(getStringOrDefault(jsonObject, "data", ""));
			if(jsondata != null && jsondata.has("list") && !jsondata.isNull("list")) {
				UserThreadListRsp threadListRsp = new UserThreadListRsp();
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
						try {
							// Reset on each pass, so a failed element does not add the previous
							// thread again.
							arrayitem = null;
							arrayitem = groupArray.getJSONObject(i);
						} catch (JSONException e) {
							LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
						}
						if (arrayitem != null) {
							ThreadEntity item = parseThread(arrayitem);
							if (item != null) {
								threadListRsp.getThreadList().add(item);
							}
						}
					}
				}
				// Attached even when the list was empty or did not parse, so the data is then an
				// empty UserThreadListRsp.
				apiResult.setData(threadListRsp);
			}
        }
        return apiResult;
    }
}
