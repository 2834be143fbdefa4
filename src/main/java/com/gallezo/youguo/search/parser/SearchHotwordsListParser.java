/*
 * Converts a hot-search-words response body into an ApiResult carrying a SearchHotwordsListRsp.
 * The header fields code, date, message and redirect are copied from the outer JSON object. Then
 * the "data" object's "list" array is walked, and each non-empty string element is appended to the
 * hot word list.
 */
package com.gallezo.youguo.search.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.search.SearchHotwordsListRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.CommonUtils;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotwordsListParser extends AbstractResponseConverter<ApiResult<SearchHotwordsListRsp>> {
    private String tag = "SearchHotwordsListParser";

    public SearchHotwordsListParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<SearchHotwordsListRsp> convert(ResponseBody body) throws IOException {
        if (body == null){
            LogController.logInfoWithTag(tag,"SearchHotwordsListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            // A read failure is only logged; jsonstr keeps its initial value and is still handed
            // to parseJsonObject below.
            jsonstr = body.string();
            if (jsonstr == null){
                LogController.logInfoWithTag(tag,"SearchHotwordsListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag,"convert() e = "+e.getMessage());
        }
        ApiResult<SearchHotwordsListRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = this.parseJsonObject(jsonstr);
        if (jsonObject == null){
            return null;
        }
        String codestr = getStringOrDefault(jsonObject, "code", "");
        // The code is converted with 0 passed as the fallback for a missing or non-numeric value.
        apiResult.setCode(CommonUtils.formatStringToInteger(codestr, 0));

        String dateStr = getStringOrDefault(jsonObject, "date", "");
        long date = parseDateMillis(dateStr, System.currentTimeMillis());
        // A missing or unparsable date falls back to the moment of conversion.
        apiResult.setTime(date);

        String message = getStringOrDefault(jsonObject, "message", "");
        apiResult.setMessage(message);

        String redirect = getStringOrDefault(jsonObject, "redirect", "");
        apiResult.setRedirect(redirect);

        //解析data
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            String dataStr = getStringOrDefault(jsonObject, "data", "");
            JSONObject jsonObjectData = parseJsonObject(dataStr);
            if (jsonObjectData != null && jsonObjectData.has("list") && !jsonObjectData.isNull("list")) {
                SearchHotwordsListRsp rsp = new SearchHotwordsListRsp();
                JSONArray jsonArray = null;
                try {
                    // optString yields the array's JSON text, which parseJsonArray parses back; a
                    // JSONException leaves jsonArray null, and the result then gets a response
                    // with no words.
                    jsonArray = parseJsonArray(jsonObjectData.optString("list"));
                } catch (JSONException e) {
                    LogController.errorWithTag(tag,"convert() e = " + e.getMessage());
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    int length = jsonArray.length();
                    // kept across iterations: a failed read reuses the previous word
                    String thread = "";
                    for (int i = 0; i < length; i++) {
                        try {
                            thread = jsonArray.getString(i);
                        } catch (JSONException e) {
                            LogController.errorWithTag(tag,"convert() e = "+e.getMessage());
                        }
                        // TextUtils.isEmpty drops null and empty strings, so an array like ["a",
                        // "", "b"] adds only "a" and "b".
                        if (!TextUtils.isEmpty(thread)){
                            rsp.getHotWordList().add(thread);
                        }
                    }
                }
                // The response is attached whenever data has a non-null list key, even with zero
                // words added; without that key the result carries only the header fields.
                apiResult.setData(rsp);
            }
        }
        return apiResult;
    }
}
