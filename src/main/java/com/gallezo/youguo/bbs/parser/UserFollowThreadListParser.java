/*
 * Converts the HTTP body of the followed-threads response into an ApiResult holding a
 * UserFollowThreadListRsp, and does the parsing with org.json rather than Gson. convert reads the
 * body once and fills code, time, message and redirect from the top-level object. It then walks
 * data.list and hands each object element to parseThread. parseThread copies the scalar fields,
 * then builds the images, groups (through parseGroup), topic, question, promotion and user
 * sub-entities when their keys exist and are non-null. Malformed nested pieces are logged under
 * tag and skipped, so a bad piece is dropped and the rest of the response is still returned.
 */
package com.gallezo.youguo.bbs.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallezo.youguo.bbs.response.UserFollowThreadListRsp;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.SaleEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注帖子列表 Parser
 */
public class UserFollowThreadListParser extends AbstractResponseConverter<ApiResult<UserFollowThreadListRsp>> {

    /**
     * Log tag passed to every LogController call in this converter.
     */
    private String tag = "BBSUserFollowThreadListParser";

    /**
     * The Gson instance is only handed to the superclass; all parsing in this class goes through
     * org.json.
     */
    public UserFollowThreadListParser(Gson gson) {
        super(gson);
    }

    /**
     * 帖子列表相关 BEGIN
     * ****************************************************************************************************************
     */
    private ThreadEntity parseThread(JSONObject threadInfo) {
        // Maps one list element to a ThreadEntity and returns null only for null input; convert
        // drops null results. Every key is read with optString, so a missing key gives an empty
        // string rather than an exception.
        if (null == threadInfo) {
            return null;
        }
        boolean isValid;
        ThreadEntity thread = new ThreadEntity();
        // 帖子ID
        String tid = threadInfo.optString("tid");
        thread.setTid(tid);
        // 帖子标题
        String title = threadInfo.optString("title");
        thread.setTitle(title);
        // 帖子内容
        String content = threadInfo.optString("content");
        thread.setContent(content);
        // 点赞数
        String likeCountStr = threadInfo.optString("likeCount");
        // Counts may arrive as numbers or text; optString turns a number such as 12 into "12",
        // which is then converted with 0 as the fallback.
        int likeCount = CommonUtils.formatStringToInteger(likeCountStr, 0);
        thread.setLikeCount(likeCount);
        // 评论数
        String postCountStr = threadInfo.optString("postCount");
        int totalPost = CommonUtils.formatStringToInteger(postCountStr, 0);
        thread.setPostCount(totalPost);
        // 浏览数
        String totalCountStr = threadInfo.optString("viewCount");
        int totalView = CommonUtils.formatStringToInteger(totalCountStr, 0);
        thread.setViewCount(totalView);
        // 是否点赞
        String isLikedStr = threadInfo.optString("isLiked");
        // Flags are encoded as integers: the flag is true only when the text converts to exactly
        // 1, so "1" gives true and "0", "2" or a missing key give false.
        isValid = (CommonUtils.formatStringToInteger(isLikedStr, 0) == 1);
        thread.setLike(isValid);
        // 是否置顶
        String isStickyStr = threadInfo.optString("isSticky");
        isValid = (CommonUtils.formatStringToInteger(isStickyStr, 0) == 1);
        thread.setSticky(isValid);
        // 是否热门
        String isHotStr = threadInfo.optString("isHot");
        isValid = (CommonUtils.formatStringToInteger(isHotStr, 0) == 1);
        thread.setHot(isValid);
        // 创建时间
        String createTimeStr = threadInfo.optString("createTime");
        // When createTime cannot be turned into milliseconds, the current clock time is the
        // fallback passed to parseDateMillis.
        long createTime = parseDateMillis(createTimeStr, System.currentTimeMillis());
        thread.setCreatTime(createTime);
        // 帖子类型
        String typeStr = threadInfo.optString("type");
        int type = CommonUtils.formatStringToInteger(typeStr, 0);
        thread.setType(type);

        // 图片列表
        if (threadInfo.has("images")) {
            // has and isNull are checked separately, so both an absent key and an explicit JSON
            // null skip the section.
            if (!threadInfo.isNull("images")) {
                try {
                    // optString serialises a nested array back to text, which parseJsonArray
                    // parses again. The try wraps the whole loop, so a JSONException on any
                    // element stops the remaining images, while images already added stay in the
                    // list.
                    JSONArray imagesJsonArr = parseJsonArray(threadInfo.optString("images", ""));
                    if (imagesJsonArr != null && imagesJsonArr.length() > 0) {
                        String imageUrl;
                        int imageCount = imagesJsonArr.length();
                        for (int loop = 0; loop < imageCount; loop++) {
                            imageUrl = imagesJsonArr.getString(loop);
                            // Empty entries are skipped; each kept URL serves as both the full
                            // image and its thumbnail.
                            if (TextUtils.isEmpty(imageUrl)) {
                                continue;
                            }
                            ImageEntity image = new ImageEntity();
                            image.setImageUrl(imageUrl);
                            image.setThumbUrl(imageUrl);
                            thread.getImgList().add(image);
                        } // end for
                    } // end if (imagesJsonArr != null && imagesJsonArr.length() > 0)
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "parserFollowThreadListItemJson() e = " + e.getMessage());
                }
            } // end if (!threadInfo.isNull("images"))
        } // end if (threadInfo.has("images"))

        // 分组列表
        if (threadInfo.has("groups")) {
            if (!threadInfo.isNull("groups")) {
                JSONArray groupsJsonArr = null;
                try {
                    // Unlike images, groups catch errors per element. A failure here leaves
                    // groupsJsonArr null and skips all groups, but later a non-object element is
                    // logged and only that one is skipped.
                    groupsJsonArr = parseJsonArray(threadInfo.optString("groups"));
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "parserFollowThreadListItemJson() e = " + e.getMessage());
                }
                if (groupsJsonArr != null && groupsJsonArr.length() > 0) {
                    JSONObject groupJson = null;
                    int groupCount = groupsJsonArr.length();
                    for (int loop = 0; loop < groupCount; loop++) {
                        // Reset on each pass because getJSONObject throws before assigning;
                        // without this a failed element would add the previous group again.
                        groupJson = null;
                        try {
                            groupJson = groupsJsonArr.getJSONObject(loop);
                        } catch (JSONException e) {
                            LogController.errorWithTag(tag, "parserFollowThreadListItemJson() e = " + e.getMessage());
                        }
                        if (groupJson != null) {
                            // parseGroup cannot return null here because groupJson was already
                            // checked, so only real entities enter the group list.
                            GroupEntity group = parseGroup(groupJson);
                            thread.getGroupList().add(group);
                        }
                    }
                } // end if (groupsJsonArr != null && groupsJsonArr.length() > 0)
            } // end if (!threadInfo.isNull("groups"))
        } // end if (threadInfo.has("groups"))

        // 话题
        if (threadInfo.has("topicId") && !threadInfo.isNull("topicId")) {
            // topicId and topicName are read from the thread object itself, not from a nested one.
            TopicEntity topic = new TopicEntity();
            // The topic is set whenever topicId is present and non-null, even if topicName is
            // missing, in which case the name is an empty string.
            String topicId = threadInfo.optString("topicId");
            topic.setId(topicId);
            String topicName = threadInfo.optString("topicName");
            topic.setName(topicName);
            thread.setTopic(topic);
        }

        // 问题
        if (threadInfo.has("question")) {
            if (!threadInfo.isNull("question")) {
                // The nested object is fetched as text and parsed again; if parseJsonObject yields
                // null the question stays unset. Here the id key is questionId and the count key
                // is threadCount, unlike the items of the user question-list response.
                String questionStr = getStringOrDefault(threadInfo, "question", "");
                JSONObject questionJson = parseJsonObject(questionStr);
                if (questionJson != null) {
                    QuestionEntity question = new QuestionEntity();
                    String qid = questionJson.optString("questionId");
                    question.setQid(qid);
                    String title2 = questionJson.optString("title");
                    question.setTitle(title2);
                    String threadCountStr = questionJson.optString("threadCount");
                    int threadCount = CommonUtils.formatStringToInteger(threadCountStr, 0);
                    question.setThreadCount(threadCount);
                    thread.setQuestion(question);
                }
            }
        }

        // 优惠
        if (threadInfo.has("promotion")) {
            if (!threadInfo.isNull("promotion")) {
                // Promotion maps to a SaleEntity; platformType and totalCount are converted to
                // integers with 0 as the fallback, and every other field is kept as text.
                String saleStr = getStringOrDefault(threadInfo, "promotion", "");
                JSONObject saleJson = parseJsonObject(saleStr);
                if (saleJson != null) {
                    SaleEntity sale = new SaleEntity();
                    // 优惠详情
                    String cityId = saleJson.optString("cityId");
                    sale.setCityId(cityId);
                    String provinceId = saleJson.optString("provinceId");
                    sale.setProvinceId(provinceId);
                    String platformId = saleJson.optString("platformId");
                    sale.setPlatformId(platformId);
                    String platformName = saleJson.optString("platformName");
                    sale.setPlatformName(platformName);
                    String typeStr2 = saleJson.optString("platformType");
                    int type2 = CommonUtils.formatStringToInteger(typeStr2, 0);
                    sale.setPlatformType(type2);
                    String totalCountStr2 = saleJson.optString("totalCount");
                    int totalCount = CommonUtils.formatStringToInteger(totalCountStr2, 0);
                    sale.setCount(totalCount);
                    thread.setSale(sale);
                }
            }
        }

        // 用户信息
        if (threadInfo.has("user")) {
            if (!threadInfo.isNull("user")) {
                // The user object's officialFlag becomes the leader flag, true only when it
                // converts to 1.
                String userInfoStr = getStringOrDefault(threadInfo, "user", "");
                JSONObject userJson = parseJsonObject(userInfoStr);
                if (userJson != null) {
                    UserInfoEntity user = new UserInfoEntity();
                    String userId = userJson.optString("id");
                    user.setUserId(userId);
                    String userName = userJson.optString("name");
                    user.setUserName(userName);
                    String userPortrait = userJson.optString("avatarUrl");
                    user.setUserPortrait(userPortrait);
                    String flagStr = userJson.optString("officialFlag");
                    boolean flag = (CommonUtils.formatStringToInteger(flagStr, 0) == 1);
                    user.setLeader(flag);
                    thread.setUser(user);
                }
            }
        }
        // Sub-entities whose keys were absent, null or unparseable are left unset on the returned
        // thread.
        return thread;
    }

    /**
     * Reads only id and name, so missing keys give empty strings; returns null only for null
     * input.
     */
    private GroupEntity parseGroup(JSONObject groupInfo) {
        if (null == groupInfo) {
            return null;
        }
        GroupEntity group = new GroupEntity();
        String gid = groupInfo.optString("id");
        group.setGid(gid);
        String name = groupInfo.optString("name");
        group.setName(name);
        return group;
    }
    /*
     ****************************************************************************************************************
     * 帖子列表相关 END
     */

    @Override
    public ApiResult<UserFollowThreadListRsp> convert(ResponseBody value) throws IOException {
        // Returns null for a null input, for a null string() result, or when the top-level JSON does
        // not parse. Otherwise an ApiResult is always returned, even when data is absent.
        if (null == value) {
            LogController.logInfoWithTag(tag, "BBSUserFollowThreadListParser " + " failed, ResponseBody is null");
            return null;
        }
        // jsonstr starts empty, so when string() throws IOException the error is only logged and
        // the empty text is still passed to parseJsonObject; a null parse result then makes
        // convert return null.
        String jsonstr = "";
        try {
            // ResponseBody.string() reads and closes the body, so the body can be consumed only
            // once per response.
            jsonstr = value.string();
            if (null == jsonstr) {
                LogController.logInfoWithTag(tag, "BBSUserFollowThreadListParser " + " failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        // Created before the parse check and discarded when the top-level JSON does not parse.
        ApiResult<UserFollowThreadListRsp> result = new ApiResult<UserFollowThreadListRsp>();

        JSONObject jsonObj = super.parseJsonObject(jsonstr);
        if (null == jsonObj) {
            return null;
        }

        // 结果码
        String code = getStringOrDefault(jsonObj, "code", "");
        // Code text converts with 0 as the fallback; the date below falls back to the current
        // clock time in the same way as createTime.
        result.setCode(CommonUtils.formatStringToInteger(code, 0));

        // 时间戳
        String time = getStringOrDefault(jsonObj, "date", "");
        result.setTime(parseDateMillis(time, System.currentTimeMillis()));

        // 消息
        String message = getStringOrDefault(jsonObj, "message", "");
        result.setMessage(message);

        // 重定向
        String redirect = getStringOrDefault(jsonObj, "redirect", "");
        result.setRedirect(redirect);

        // 判定数据是否存在
        if (jsonObj.has("data")) {
            if (!jsonObj.isNull("data")) {
                // data is fetched as text and parsed again. When data has no non-null list, the
                // result's data stays unset; when list exists, data is always set, even if it
                // holds no threads.
                String dataStr = getStringOrDefault(jsonObj, "data", "");
                JSONObject dataObj = parseJsonObject(dataStr);
                // 是否存在列表数据
                if (dataObj != null && dataObj.has("list")) {
                    if (!dataObj.isNull("list")) {
                        // 关注帖子列表
                        UserFollowThreadListRsp userFollowThreadList = new UserFollowThreadListRsp();
                        JSONArray postJsonArr = null;
                        try {
                            // If parseJsonArray throws, the error is logged, the array stays null,
                            // and an empty UserFollowThreadListRsp is still set as data.
                            postJsonArr = parseJsonArray(dataObj.optString("list"));
                        } catch (JSONException e) {
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (postJsonArr != null && postJsonArr.length() > 0) {
                            JSONObject postItemJson = null;
                            int postCount = postJsonArr.length();
                            for (int loop = 0; loop < postCount; loop++) {
                                // Cleared on each pass so a failed getJSONObject skips this
                                // element instead of adding the previous thread again. For
                                // example, a list [{...},"x",{...}] yields two threads: "x"
                                // throws, is logged and skipped.
                                postItemJson = null;
                                try {
                                    postItemJson = postJsonArr.getJSONObject(loop);
                                } catch (JSONException e) {
                                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                                }
                                if (postItemJson != null) {
                                    ThreadEntity thread = parseThread(postItemJson);
                                    if (null != thread) {
                                        userFollowThreadList.getThreadList().add(thread);
                                    }
                                }
                            } // end for
                        } // end if (postJsonArr != null && postJsonArr.length() > 0)
                        result.setData(userFollowThreadList);
                    } // end if (!dataObj.isNull("list"))
                } // end if (dataObj.has("list"))
            } // end if (!jsonObj.isNull("data"))
        } // end if (jsonObj.has("data"))
        return result;
    }
}
