/*
 * Base class for Retrofit converters that turn a response body into a value, with `convert` left
 * to subclasses. It offers lenient helpers for those subclasses: they build `org.json` arrays and
 * objects from raw text, read string fields with a fallback, and normalise epoch timestamps to
 * milliseconds. Bad input gives null or the caller's default instead of an exception escaping.
 */
package com.gallezo.youguo.network.converter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractResponseConverter<T> implements Converter<ResponseBody, T> {
    private static final String tag = "YGAbstractResponseConverter";
    private Gson gson;

    public AbstractResponseConverter(Gson gson) {
        this.gson = gson;
    }

    /**
     * Returns null unless the text is non-empty and both starts with "[" and ends with "]". A
     * parse failure is logged and also yields null, so callers must null-check the result even
     * though a JSONException is declared.
     */
    public JSONArray parseJsonArray(String jsonStr) throws JSONException {
        LogController.logInfoWithTag(tag, "safeCreateJsonArray() jsonStr = " + jsonStr);
        JSONArray jsonArray = null;
        try {
            if (jsonStr != null &&
                    jsonStr.length() > 0 &&
                    jsonStr.startsWith("[") &&
                    jsonStr.endsWith("]")) {
                jsonArray =  new JSONArray(jsonStr);
            }
        } catch (JSONException e) {
            LogController.errorWithTag(tag, "safeCreateJsonArray() failed, " + e.toString());
        }
        return jsonArray;
    }

    /**
     * Same contract as parseJsonArray, with braces: text not wrapped in "{" and "}", or text that
     * fails to parse, gives null.
     */
    public JSONObject parseJsonObject(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            if (jsonStr != null &&
                    jsonStr.length() > 0 &&
                    jsonStr.startsWith("{") &&
                    jsonStr.endsWith("}")) {
                jsonObject =  new JSONObject(jsonStr);
            }
        } catch (JSONException e) {
            LogController.errorWithTag(tag, "safeCreateJsonObject() failed, " + e.toString());
        }
        return jsonObject;
    }

    /**
     * The default is returned for a null object, a null or empty field name, an absent field, or a
     * field holding JSON null. Otherwise optString returns non-string values such as numbers as
     * their text.
     */
    public String getStringOrDefault(JSONObject jsonObject, String field, String defaultValue) {
        if (jsonObject != null && !TextUtils.isEmpty(field) && !jsonObject.isNull(field)) {
            return jsonObject.optString(field, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Only trimmed lengths of 10 or 13 are accepted. For example, " 1700000000 " becomes
     * "1700000000000" before parsing, while "12345" returns defaultValue untouched.
     */
    public long parseDateMillis(String dateStr, long defaultValue) {
        LogController.logInfoWithTag(tag, "safeTransferDateStr() dateStr = " + dateStr + ", defaultValue = " + defaultValue);
        if (!TextUtils.isEmpty(dateStr) && (dateStr.trim().length() == 13 || dateStr.trim().length() == 10)) {
            // 10-digit values are seconds; pad them to milliseconds
            dateStr = (dateStr.trim().length() == 10) ? dateStr.trim() + "000" : dateStr.trim();
            return CommonUtils.formatStringToLong(dateStr, defaultValue);
        }
        return defaultValue;
    }
}
