/*
 * Turns the raw HTTP body of the version-check call into an ApiResult whose data carries one
 * VersionUpdateEntity. convert reads the body as text, parses the outer object and copies its
 * code, date, message and redirect into the result. When a non-null data field parses as an
 * object, its fields are mapped onto the entity. A null body or null body text yields null instead
 * of a result, and a data field that doesn't parse leaves the envelope filled but data unset.
 */
package com.gallezo.youguo.parser.main;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.common.VersionUpdateEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.common.CheckVersionRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 描述 检查版本更新
 */
public class CheckVersionParser extends AbstractResponseConverter<ApiResult<CheckVersionRsp>> {

    /**
     * Used only as the log tag, so messages carry the simple class name.
     */
    private String tag = CheckVersionParser.class.getSimpleName();

    public CheckVersionParser(Gson gson) {
        super(gson);
    }

    @Override public ApiResult<CheckVersionRsp> convert(ResponseBody value) throws IOException {
        if (null == value) {
            LogController.logInfoWithTag(tag, "CheckVersionParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {

            // ResponseBody.string() consumes the body, so it is read once here; an IOException is
            // only logged and control still goes on to parsing.
            jsonstr = value.string();
            if (null == jsonstr) {
                LogController.logInfoWithTag(tag, "CheckVersionParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<CheckVersionRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (null == jsonObject) {
            return null;
        }
        // The code field is read as text and converted with 0 passed as the fallback.
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        // When date can't be parsed, the current clock time at conversion is passed as the
        // fallback.
        apiResult.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""),System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(jsonObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            // data is fetched as text and parsed a second time into its own object.
            String data = getStringOrDefault(jsonObject, "data", "");
            JSONObject dataJsonObject = parseJsonObject(data);
            if (null == dataJsonObject) {
                return apiResult;
            }
            CheckVersionRsp checkVersionRsp = new CheckVersionRsp();
            VersionUpdateEntity entity = new VersionUpdateEntity();
            entity.setAppVersionCode(CommonUtils.formatStringToInteger(dataJsonObject.optString("buildCode"),0));
            // Only a value converting to exactly 1 sets the flag, e.g. "1" gives true while "2"
            // gives false.
            entity.setCleanCache(CommonUtils.formatStringToInteger(dataJsonObject.optString("isCleanCache"),0) == 1);
            entity.setDesc(dataJsonObject.optString("description"));
            entity.setFileMd5(dataJsonObject.optString("fileMd5"));
            entity.setType(CommonUtils.formatStringToInteger(dataJsonObject.optString("type"),0));
            entity.setUrl(dataJsonObject.optString("url"));
            entity.setVersionName(dataJsonObject.optString("versionName"));
            checkVersionRsp.setVersionUpdateEntity(entity);
            apiResult.setData(checkVersionRsp);

        }
        return apiResult;
    }
}
