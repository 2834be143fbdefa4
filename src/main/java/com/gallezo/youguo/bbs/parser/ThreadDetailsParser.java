/*
 * Turns the HTTP body of a forum thread-detail request into an ApiResult that holds a
 * ThreadDetailsRsp with one ThreadEntity. convert reads the body as text and fills the envelope
 * fields code, date, message and redirect. If a data object is present, it builds the thread from
 * that object, adding groups, share info, a promotion, the author and a linked question, each only
 * when its key is present and not JSON null. parseGroup turns each group object, in both the
 * thread and the question, into a GroupEntity. A null return means the body or its top-level JSON
 * could not be used; a result with no data means the envelope parsed but data did not.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.SaleEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadDetailsRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadDetailsParser extends AbstractResponseConverter<ApiResult<ThreadDetailsRsp>> {

    /**
     * Log tag passed to every LogController call in this parser.
     */
    private String tag = "BBSThreadDetailsParser";

    public ThreadDetailsParser(Gson gson) {
        super(gson);
    }

    /**
     * Returns null when the body is missing, reading it yields null, or the top-level text does
     * not become a JSONObject. Otherwise it returns an ApiResult whose data is set only when a
     * usable data object exists.
     */
    @Override
    public ApiResult<ThreadDetailsRsp> convert(ResponseBody responseBody) throws IOException {


        if (responseBody == null) {
            LogController.warnWithTag(tag, "BBSThreadDetailsParser  failed, ResponseBody is null");
            return null;
        }
        // Starts empty so that a read that throws IOException is only logged, and parsing goes on
        // with this empty text instead of the exception propagating.
        String jsonStr = "";
        try {
            // ResponseBody.string() consumes the whole body, so it is called once and the text is
            // kept in jsonStr.
            jsonStr = responseBody.string();

            if (jsonStr == null) {
                LogController.warnWithTag(tag, "BBSThreadDetailsParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }


        // The result is created before the JSON is checked and is thrown away if the top-level
        // parse below fails.
        ApiResult<ThreadDetailsRsp> rsp = new ApiResult<>();
        JSONObject responseObj = parseJsonObject(jsonStr);
        if (responseObj == null) {
            return null;
        }
        // The code is read as text and converted with 0 as the fallback, while the envelope date
        // is given the current clock time as its fallback.
        rsp.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(responseObj, "code", ""), 0));
        rsp.setTime(parseDateMillis(getStringOrDefault(responseObj, "date", ""), System.currentTimeMillis()));
        rsp.setMessage(getStringOrDefault(responseObj, "message", ""));
        rsp.setRedirect(getStringOrDefault(responseObj, "redirect", ""));

        // From here on the method never returns null: a missing or JSON-null data key yields the
        // envelope alone, with data never set.
        if (!responseObj.has("data") || responseObj.isNull("data")) {
            return rsp;
        }
        // data is fetched as text and parsed into its own object; if that fails, the envelope is
        // returned without data.
        JSONObject dataObj = parseJsonObject(getStringOrDefault(responseObj, "data", ""));
        if (dataObj == null) {
            return rsp;
        }


        ThreadDetailsRsp detailsRsp = new ThreadDetailsRsp();


        ThreadEntity entity = new ThreadEntity();

        // optString gives an empty string for an absent key, so a missing id, title or content
        // becomes empty text rather than null.
        entity.setTid(dataObj.optString("id"));
        entity.setTitle(dataObj.optString("title"));
        entity.setContent(dataObj.optString("content"));
        // Counts arrive as text and are converted with 0 as the fallback; the post count is taken
        // from the commentCount key.
        entity.setLikeCount(CommonUtils.formatStringToInteger(dataObj.optString("likeCount"), 0));
        entity.setPostCount(CommonUtils.formatStringToInteger(dataObj.optString("commentCount"), 0));
        entity.setViewCount(CommonUtils.formatStringToInteger(dataObj.optString("viewCount"), 0));
        // Flags are true only when the converted value equals 1: for example, isFavorite "1" gives
        // true, while "0" or "2" give false.
        entity.setFavorite(CommonUtils.formatStringToInteger(dataObj.optString("isFavorite"), 0) == 1);
        entity.setLike(CommonUtils.formatStringToInteger(dataObj.optString("isLiked"), 0) == 1);
        entity.setType(CommonUtils.formatStringToInteger(dataObj.optString("type"), 0));
        // The fallback passed for createTime is 0, not the current time used for the envelope
        // date.
        entity.setCreatTime(parseDateMillis(getStringOrDefault(dataObj, "createTime", ""), 0L));
        // Groups are optional; a groups value that fails to parse as an array is logged, and no
        // groups are added.
        if (dataObj.has("groups") && !dataObj.isNull("groups")) {
            JSONArray groups = null;
            try {
                groups = parseJsonArray(dataObj.optString("groups"));
            } catch (JSONException e) {
                LogController.errorWithTag(tag, "BBSThreadDetailsParser e = " + e.getMessage());
            }
            if (groups != null && groups.length() > 0) {
                JSONObject groupObj = null;
                int length = groups.length();
                // Each element is read on its own, so an element that is not an object is logged
                // and skipped, while the rest are still added in order.
                for (int i = 0; i < length; i++) {
                    try {
                        groupObj = groups.getJSONObject(i);
                    } catch (JSONException e) {
                        LogController.errorWithTag(tag, "BBSThreadDetailsParser e = " + e.getMessage());
                    }
                    if (groupObj != null) {
                        GroupEntity group = parseGroup(groupObj);
                        entity.getGroupList().add(group);
                    }
                    // Cleared after each pass so that a failed getJSONObject at the next index
                    // cannot add the previous group a second time.
                    groupObj = null;
                }

            }

        }


        // Share fields are copied only when share parses as an object; otherwise the entity's
        // share setters are never called.
        if (dataObj.has("share") && !dataObj.isNull("share")) {
            JSONObject shareObj = parseJsonObject(getStringOrDefault(dataObj, "share", ""));
            if (shareObj != null) {
                entity.setShareDesc(shareObj.optString("desc"));
                entity.setShareImg(shareObj.optString("imgUrl"));
                entity.setShareTitle(shareObj.optString("title"));
                entity.setShareUrl(shareObj.optString("url"));
            }

        }


        // A promotion object becomes a SaleEntity attached to the thread. Its start and end times
        // fall back to 0, and the sale count is read from totalCount.
        if (dataObj.has("promotion") && !dataObj.isNull("promotion")) {
            JSONObject saleObj = parseJsonObject(getStringOrDefault(dataObj, "promotion", ""));
            if (saleObj != null) {
                SaleEntity sale = new SaleEntity();
                sale.setCityId(saleObj.optString("cityId"));
                sale.setProvinceId(saleObj.optString("provinceId"));
                sale.setPlatformId(saleObj.optString("platformId"));
                sale.setPlatformName(saleObj.optString("platformName"));
                sale.setPlatformType(CommonUtils.formatStringToInteger(saleObj.optString("platformType"), 0));
                sale.setCount(CommonUtils.formatStringToInteger(saleObj.optString("totalCount"), 0));
                sale.setStartTime(parseDateMillis(getStringOrDefault(saleObj, "startTime", ""), 0L));
                sale.setEndTime(parseDateMillis(getStringOrDefault(saleObj, "endTime", ""), 0L));

                entity.setSale(sale);
            }
        }


        // Author data sits flat on the data object rather than in a nested object: the userId key
        // gates the block, and username, avatarUrl and officialFlag are read from the same level.
        // An officialFlag of 1 marks the user as leader.
        if (dataObj.has("userId") && !dataObj.isNull("userId")) {
            UserInfoEntity user = new UserInfoEntity();
            user.setUserId(dataObj.optString("userId"));
            user.setUserName(dataObj.optString("username"));
            user.setUserPortrait(dataObj.optString("avatarUrl"));
            user.setLeader(CommonUtils.formatStringToInteger(dataObj.optString("officialFlag"), 0) == 1);
            entity.setUser(user);
        }


        // A linked question carries its own groups. They are parsed the same way as the thread's
        // groups but added to the question's list, and the question is attached even when it has
        // no groups.
        if (dataObj.has("question") && !dataObj.isNull("question")) {
            JSONObject questionObj = parseJsonObject(getStringOrDefault(dataObj, "question", ""));
            if (questionObj != null) {
                QuestionEntity question = new QuestionEntity();
                question.setQid(questionObj.optString("id"));
                question.setTitle(questionObj.optString("title"));
                question.setDesc(questionObj.optString("content"));
                // The question's thread count is read from answerCount.
                question.setThreadCount(CommonUtils.formatStringToInteger(questionObj.optString("answerCount"), 0));
                if (questionObj.has("groups") && !questionObj.isNull("groups")) {
                    JSONArray groups = null;
                    try {
                        groups = parseJsonArray(questionObj.optString("groups"));
                    } catch (JSONException e) {
                        LogController.errorWithTag(tag, "BBSThreadDetailsParser e = " + e.getMessage());
                    }
                    if (groups != null && groups.length() > 0) {
                        JSONObject groupObj = null;
                        int length = groups.length();
                        for (int i = 0; i < length; i++) {
                            try {
                                groupObj = groups.getJSONObject(i);
                            } catch (JSONException e) {
                                LogController.errorWithTag(tag, "BBSThreadDetailsParser e = " + e.getMessage());
                            }
                            if (groupObj != null) {
                                GroupEntity group = parseGroup(groupObj);
                                question.getGroupList().add(group);
                            }
                            groupObj = null;
                        }

                    }

                }
                entity.setQuestion(question);
            }

        }
        // Once data parses as an object, the thread is always placed in the response, even if
        // every optional block above was skipped.
        detailsRsp.setThreadEntity(entity);


        rsp.setData(detailsRsp);

        return rsp;
    }


    /**
     * Maps one group object to a GroupEntity holding only its id and name. It returns null for
     * null input, but the callers above pass only non-null objects.
     */
    private GroupEntity parseGroup(JSONObject groupObj) {
        if (groupObj == null) {
            return null;
        }
        GroupEntity group = new GroupEntity();

        group.setGid(groupObj.optString("id"));
        group.setName(groupObj.optString("name"));


        return group;
    }
}
