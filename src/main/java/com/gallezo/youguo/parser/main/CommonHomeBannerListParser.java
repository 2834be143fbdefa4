/*
 * Converts the home-banner response into an ApiResult whose data holds a list of ads. convert
 * fills code, time, message and redirect from the outer object, reparses the data field as an
 * object and, when it carries a non-null list array, maps each object element to an AdsEntity
 * through toAdsEntity. Elements that aren't objects are logged and skipped. A null body or null
 * body text returns null; a data field without a usable list yields the envelope with no data.
 */
package com.gallezo.youguo.parser.main;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.common.AdsEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.common.CommonHomeBannerListRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonHomeBannerListParser extends AbstractResponseConverter<ApiResult<CommonHomeBannerListRsp>> {
    private String tag = CommonHomeBannerListParser.class.getSimpleName();
    public CommonHomeBannerListParser(Gson gson) {
        super(gson);
    }

    /**
     * targetUrl in the JSON becomes the entity's jump URL; missing keys give empty strings through
     * optString.
     */
    private AdsEntity toAdsEntity(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        AdsEntity adsEntity = new AdsEntity();
        adsEntity.setImageUrl(jsonObject.optString("imageUrl"));
        adsEntity.setJumpUrl(jsonObject.optString("targetUrl"));
        return adsEntity;
    }
    @Override
    public ApiResult<CommonHomeBannerListRsp> convert(ResponseBody value) throws IOException {
        if (null == value) {
            LogController.logInfoWithTag(tag, "CommonHomeBannerListParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {

            // Reading consumes the body; a read failure is only logged and parsing still runs.
            jsonstr = value.string();
            if (null == jsonstr) {
                LogController.logInfoWithTag(tag, "CommonHomeBannerListParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<CommonHomeBannerListRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (null == jsonObject) {
            return null;
        }
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""),System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(jsonObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            String data = getStringOrDefault(jsonObject, "data", "");
            JSONObject dataJsonObject = parseJsonObject(data);
            // The response object is created only when data parses as an object and list is
            // present and not JSON null; otherwise data stays unset.
            if (null != dataJsonObject && dataJsonObject.has("list") && !dataJsonObject.isNull("list")){
            CommonHomeBannerListRsp commonConfigRsp = new CommonHomeBannerListRsp();
            JSONArray jsonArray = null;
            try {
                // list is fetched as text and reparsed; a JSONException is logged and leaves
                // jsonArray null.
                jsonArray = parseJsonArray(dataJsonObject.optString("list"));
            } catch (JSONException e) {
                LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
            }
            // A list that is empty or fails to parse still produces a response, with an empty ads
            // list, set as data below.
            if (null != jsonArray && jsonArray.length() > 0) {
                int size = jsonArray.length();
                JSONObject jsonObjectBank = null;
                for (int i = 0 ;i< size ;i++){
                    // Cleared on every pass so a failed getJSONObject leaves null instead of the
                    // previous element's object.
                    jsonObjectBank = null;
                    try {
                        jsonObjectBank = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                    }
                    if (null != jsonObjectBank) {
                        AdsEntity adsEntity = toAdsEntity(jsonObjectBank);
                        if (null != adsEntity) {
                            // Ads are appended in array order, so the banner order follows the
                            // server's list.
                            commonConfigRsp.getAdsList().add(adsEntity);
                        }
                    }
                }
            }
            apiResult.setData(commonConfigRsp);
            }

        }
        return apiResult;
    }
}
