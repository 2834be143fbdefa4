/*
 * Parses one group's details. It fills the envelope fields, then maps the "data" object into a
 * GroupEntity wrapped in a GroupDetailsRsp. The counts and the follow flag are read as strings and
 * turned into numbers. The nested "share" object is optional. Data is attached only when "data" is
 * present, not null and parses to an object.
 */
package com.gallezo.youguo.bbs.parser;

import com.google.gson.Gson;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.GroupDetailsRsp;
import com.gallezo.youguo.network.converter.AbstractResponseConverter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONObject;

/**
 * BBS 小组详情
 */
public class BBSGroupDetailsParser extends AbstractResponseConverter<ApiResult<GroupDetailsRsp>> {
    private String tag = "BBSGroupDetailsParser";

    public BBSGroupDetailsParser(Gson gson) {
        super(gson);
    }

    @Override
    public ApiResult<GroupDetailsRsp> convert(ResponseBody responseBody) throws IOException {
        if (responseBody == null) {
            LogController.logInfoWithTag(tag, "BBSGroupDetailsParser  failed, ResponseBody is null");
            return null;
        }
        String jsonstr = "";
        try {
            jsonstr = responseBody.string();
            if (jsonstr == null) {
                LogController.logInfoWithTag(tag, "BBSGroupDetailsParser  failed, jsonstr is null");
                return null;
            }
        } catch (IOException e) {
            LogController.errorWithTag(tag, "convert() e = " + e.getMessage());
        }
        ApiResult<GroupDetailsRsp> apiResult = new ApiResult<>();
        JSONObject jsonObject = parseJsonObject(jsonstr);
        if (jsonObject == null) {
            return null;
        }
        apiResult.setCode(CommonUtils.formatStringToInteger(getStringOrDefault(jsonObject, "code", ""), 0));
        apiResult.setTime(parseDateMillis(getStringOrDefault(jsonObject, "date", ""),System.currentTimeMillis()));
        apiResult.setMessage(getStringOrDefault(jsonObject, "message", ""));
        apiResult.setRedirect(getStringOrDefault(jsonObject, "redirect", ""));
        if(jsonObject.has("data") && !jsonObject.isNull("data")) {
			JSONObject jsondata = parseJsonObject(getStringOrDefault(jsonObject, "data", ""));
			// If "data" exists but is not an object, the envelope is returned without data.
			if (jsondata == null) {
				return apiResult;
			}

			GroupDetailsRsp groupDetailsRsp = new GroupDetailsRsp();
			GroupEntity groupdata = new GroupEntity();
			groupdata.setGid(jsondata.optString("id"));
			groupdata.setGroupCategoryId(jsondata.optString("categoryId"));
			groupdata.setName(jsondata.optString("name"));
			groupdata.setLogo(jsondata.optString("logo"));
			groupdata.setDesc(jsondata.optString("description"));
			// A missing or non-numeric count becomes 0.
			groupdata.setThreadCount(CommonUtils.formatStringToInteger(jsondata.optString("threadCount"), 0));
			groupdata.setFollowCount(CommonUtils.formatStringToInteger(jsondata.optString("followCount"), 0));
			// Only the value 1 means followed. For example, "1" gives true, while "0", "2" or a
			// missing field give false.
			groupdata.setFollow(CommonUtils.formatStringToInteger(jsondata.optString("isFollow"), 0) == 1);
			// Without a usable "share" object, the four share fields are left as GroupEntity's
			// defaults.
			if(jsondata.has("share") && !jsondata.isNull("share")) {
				JSONObject sharejson = parseJsonObject(getStringOrDefault(jsondata,"share",""));
				if(sharejson != null) {
					groupdata.setShareDesc(sharejson.optString("desc"));
					groupdata.setShareImg(sharejson.optString("imgUrl"));
					groupdata.setShareTitle(sharejson.optString("title"));
					groupdata.setShareUrl(sharejson.optString("url"));
				}
			}

			groupDetailsRsp.setGroup(groupdata);
            apiResult.setData(groupDetailsRsp);
        }
        return apiResult;
    }
}
