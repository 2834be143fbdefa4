/*
 * Turns an HTTP response body holding a JSON envelope into an ApiResult whose data is a list of
 * question summaries. convert reads the body once and copies the envelope fields code, date,
 * message and redirect. It then walks data.list and hands each element to parseQuestion, which
 * fills a QuestionEntity with the question's id, title and thread count. A malformed list element
 * is logged and skipped, so one bad element does not drop the rest.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.QuestionListRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListParser extends AbstractResponseConverter<ApiResult<QuestionListRsp>> {

    /**
     * Log tag for every message this converter writes.
     */
    private String tag = "BBSQuestionListParser";

    public QuestionListParser(Gson gson) {
        super(gson);
    }

    /**
     * Returns null only for a null input. threadCount arrives as text and is converted with 0
     * passed as the default, so "12" gives 12.
     */
    private QuestionEntity parseQuestion(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        QuestionEntity item = new QuestionEntity();
        item.setQid(jo.optString("questionId"));
        item.setTitle(jo.optString("title"));
        item.setThreadCount(CommonUtils.formatStringToInteger(jo.optString("threadCount"), 0));
        return item;
    }

    @Override
    public ApiResult<QuestionListRsp> convert(ResponseBody originResponseBody) throws IOException {
        // A null body gives a null result, not an ApiResult with an error code.
        if (originResponseBody == null) {
            LogController.logInfoWithTag(tag, "BBSQuestionListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            // string() consumes the body, so it is read exactly once here. On an IOException the
            // error is logged and jsonstr stays empty, leaving the outcome to parseJsonObject.
            jsonstr = originResponseBody.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BBSQuestionListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }

        ApiResult<QuestionListRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        // A top-level object that cannot be parsed also gives a null result, so callers must
        // handle null as well as a non-zero code.
        if (jsonObject == null) {
            return null;
        }
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        // The current clock time is passed as the fallback for the envelope date.
        apiResult.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""), System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(jsonObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            JSONObject dataObj = parseJsonObject(getStringOrDefault(jsonObject, "data", ""));
            // data is set only when data.list exists and is not JSON null; otherwise only the
            // envelope fields are returned.
            if (dataObj != null && dataObj.has("list") && !dataObj.isNull("list")) {
                QuestionListRsp rsp = new QuestionListRsp();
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
                            // A JSONException at one index is logged and that element skipped, and
                            // the loop goes on with the next index.
                            obj = array.getJSONObject(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (obj != null) {
                            QuestionEntity question = parseQuestion(obj);
                            if (question != null) {
                                rsp.getQuestionList().add(question);
                            }
                        }
                    }
                }
                // Set even when the list failed to parse or was empty, in which case no questions
                // were added.
                apiResult.setData(rsp);
            }
        }
        return apiResult;
    }
}
