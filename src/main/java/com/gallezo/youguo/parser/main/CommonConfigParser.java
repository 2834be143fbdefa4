/*
 * Converts the common-configuration response into an ApiResult whose data holds bank entries,
 * sale-platform entries and hot search words. convert fills the envelope fields from the outer
 * object, then reparses the data field as an object and walks its bank and eCommerce arrays. Each
 * array element goes through toBankEntity or toTypeEntity and is appended in array order to the
 * matching list on a single CommonConfigRsp. Failures in one array, or in one element, are logged
 * and skipped without stopping the rest. A null body or null body text returns null.
 */
package com.gallezo.youguo.parser.main;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.common.BankEntity;
import com.gallezo.youguo.entity.common.TypeEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.common.CommonConfigRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonConfigParser extends AbstractResponseConverter<ApiResult<CommonConfigRsp>> {
    private String tag = CommonConfigParser.class.getSimpleName();
    public CommonConfigParser(Gson gson) {
        super(gson);
    }

    /**
     * Copies id, name and type onto a BankEntity; optString gives an empty string for any absent
     * key, so a partial object still yields an entity.
     */
    private BankEntity toBankEntity(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        BankEntity bankEntity = new BankEntity();
        bankEntity.setBankId(jsonObject.optString("id"));
        bankEntity.setBankName(jsonObject.optString("name"));
        bankEntity.setBankType(jsonObject.optString("type"));
        return bankEntity;
    }

    /**
     * Same mapping as the bank case, except the JSON type key lands in the entity's attr field.
     */
    private TypeEntity toTypeEntity(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        TypeEntity bankEntity = new TypeEntity();
        bankEntity.setTypeId(jsonObject.optString("id"));
        bankEntity.setTypeName(jsonObject.optString("name"));
        bankEntity.setAttr(jsonObject.optString("type"));
        return bankEntity;
    }
    @Override
    public ApiResult<CommonConfigRsp> convert(ResponseBody value) throws IOException {
        if (null == value) {
            LogController.logInfoWithTag(tag, "CommonConfigParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {

            jsonstr = value.string();
            if (null == jsonstr) {
                LogController.logInfoWithTag(tag, "CommonConfigParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<CommonConfigRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (null == jsonObject) {
            return null;
        }
        // Envelope parsing matches the other converters: code falls back to 0, date to the current
        // time.
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""),System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(jsonObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            String data = getStringOrDefault(jsonObject, "data", "");
            JSONObject dataJsonObject = parseJsonObject(data);
            // A data value that doesn't parse as an object returns the envelope already filled
            // above, with no data set.
            if (null == dataJsonObject) {
                return apiResult;
            }
            CommonConfigRsp commonConfigRsp = new CommonConfigRsp();
            // The bank value is fetched as text and reparsed as an array; a JSONException is
            // logged and leaves jsonArray null, which skips the loop.
            if (dataJsonObject.has("bank") && !dataJsonObject.isNull("bank")){
                JSONArray jsonArray = null;
                try {
                    jsonArray = parseJsonArray(dataJsonObject.optString("bank"));
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                }
                // An empty array adds nothing, leaving the bank list as CommonConfigRsp created
                // it.
                if (null != jsonArray && jsonArray.length() > 0) {
                    int size = jsonArray.length();
                    JSONObject jsonObjectBank = null;
                    for (int i = 0 ;i< size ;i++){
                        try {
                            // getJSONObject throws for a non-object entry, so that entry alone is
                            // logged and skipped, e.g. [obj, 5, obj] adds two banks.
                            jsonObjectBank = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                            // Reset because the variable lives outside the loop; otherwise a
                            // failed entry would reuse the previous element's object.
                            jsonObjectBank = null;
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (null != jsonObjectBank) {
                            BankEntity bankEntity = toBankEntity(jsonObjectBank);
                            if (null != bankEntity) {
                                commonConfigRsp.getBankList().add(bankEntity);
                            }
                        }
                    }
                }
            }

            // eCommerce follows the same steps, but its entries become TypeEntity items in the
            // sale-platform list.
            if (dataJsonObject.has("eCommerce") && !dataJsonObject.isNull("eCommerce")){
                JSONArray jsonArray = null;
                try {
                    jsonArray = parseJsonArray(dataJsonObject.optString("eCommerce"));
                } catch (JSONException e) {
                    LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                }
                if (null != jsonArray && jsonArray.length() > 0) {
                    int size = jsonArray.length();
                    JSONObject jsonObjectBank = null;
                    for (int i = 0 ;i< size ;i++){
                        try {
                            jsonObjectBank = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                            jsonObjectBank = null;
                            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        }
                        if (null != jsonObjectBank) {
                            TypeEntity bankEntity = toTypeEntity(jsonObjectBank);
                            if (null != bankEntity) {
                                commonConfigRsp.getSalePlatform().add(bankEntity);
                            }
                        }
                    }
                }
            }

            // Hot words are set whenever "data" parses as an object, even when both arrays were
            // missing or failed to parse.
            commonConfigRsp.setHotWords(dataJsonObject.optString("searchHotWords"));
            // data is set even when both lists stayed empty.
            apiResult.setData(commonConfigRsp);

        }
        return apiResult;
    }
}
