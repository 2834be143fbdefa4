/*
 * Describes a parameterless fetch of all channel tabs. The constructor builds an ApiRequest with
 * no extras. load hands this object to a new ChannelListTask, which issues the call and reports a
 * ChannelListRsp result.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.bbs.response.ChannelListRsp;

public class ChannelListRequest extends ResultLoader<ChannelListRsp> {
    String tag = "BBSChannelListRequest";
    ApiRequest config = null;
    private ApiCode type = ApiCode.BBS_CHANNEL_LIST;
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/tab/all";

    public ChannelListRequest() {
        // type is already assigned by its field initializer when this runs.
        config = buildConfig();
    }

    private ApiRequest buildConfig() {
        // Adds no extras, so the call carries only what the builder produces for BBS_CHANNEL_LIST.
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<ChannelListRsp> requestCallback) {
        new ChannelListTask(this, requestCallback).subscribe();
    }
}
