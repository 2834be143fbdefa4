/*
 * Converts the image-upload response into an ApiResult whose data holds the uploaded images.
 * convert fills the envelope from the outer object, reparses the data field as an object and, when
 * it has a non-null list array, maps each object element to an ImageEntity via toImageEntity,
 * appending them in array order. Elements that aren't JSON objects are logged and skipped. A null
 * body or null body text returns null instead of a result.
 */
package com.gallezo.youguo.parser.main;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.common.CommonUploadImageRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUploadImageParser extends AbstractResponseConverter<ApiResult<CommonUploadImageRsp>> {
    private String tag = CommonUploadImageParser.class.getSimpleName();
    public CommonUploadImageParser(Gson gson) {
        super(gson);
    }

    /**
     * Maps fileId to fid, fileName to the file name and url to the image URL; absent keys become
     * empty strings through optString.
     */
    private ImageEntity toImageEntity(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        ImageEntity imageEntity = new ImageEntity();
        imageEntity.setFid(jsonObject.optString("fileId"));
        imageEntity.setFileName(jsonObject.optString("fileName"));
        imageEntity.setImageUrl(jsonObject.optString("url"));
        return imageEntity;
    }

    @Override
    public ApiResult<CommonUploadImageRsp> convert(ResponseBody value) throws IOException {
        if (null == value) {
            LogController.logInfoWithTag(tag, "CommonUploadImageParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {

            // Reading consumes the body; an IOException is logged and control continues to
            // parsing.
            jsonstr = value.string();
            if (null == jsonstr) {
                LogController.logInfoWithTag(tag, "CommonUploadImageParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<CommonUploadImageRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (null == jsonObject) {
            return null;
        }
        // code falls back to 0 and the timestamp to the current time when their fields can't be
        // converted.
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""),System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(jsonObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
            String data = getStringOrDefault(jsonObject, "data", "");
            JSONObject dataJsonObject = parseJsonObject(data);
            // The response is built only when list is present and not JSON null; otherwise the
            // result carries the envelope fields with data unset.
            if (dataJsonObject.has("list") && !dataJsonObject.isNull("list")){
            CommonUploadImageRsp commonConfigRsp = new CommonUploadImageRsp();
            JSONArray jsonArray = null;
            try {
                // list is fetched as text and reparsed as an array; a JSONException is logged and
                // leaves jsonArray null, which skips the loop.
                jsonArray = parseJsonArray(dataJsonObject.optString("list"));
            } catch (JSONException e) {
                LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
            }
            // An empty or unparseable list still leads to a response with an empty image list
            // being set as data.
            if (null != jsonArray && jsonArray.length() > 0) {
                int size = jsonArray.length();
                JSONObject jsonObjectBank = null;
                for (int i = 0 ;i< size ;i++){
                    try {
                        jsonObjectBank = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
                        // Cleared so a non-object entry is skipped rather than re-adding the
                        // previous element's image, e.g. [obj, "x"] adds one image.
                        jsonObjectBank = null;
                    }
                    if (null != jsonObjectBank) {
                        ImageEntity imageEntity = toImageEntity(jsonObjectBank);
                        if (null != imageEntity) {
                            commonConfigRsp.getImgList().add(imageEntity);
                        }
                    }
                }
            }
            // data is set whenever list was present, however many images were added.
            apiResult.setData(commonConfigRsp);
            }

        }
        return apiResult;
    }
}
