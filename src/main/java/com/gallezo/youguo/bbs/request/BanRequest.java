/*
 * Describes one block action for the behavior/block endpoint. The constructor packs the target id
 * and block type into an ApiRequest. load then gives this object to a new BanTask, which posts it
 * and routes the outcome to the supplied callback.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;

public class BanRequest extends ResultLoader {
    String tag = "BBSBanRequest";
    ApiRequest config = null;
    private final String blockTypeKey = "blockType";
    private final String blockIdKey = "blockId";
    private ApiCode type = ApiCode.BBS_BAN;
    /**
     * Concatenated once, when the object is created, from whatever host string HostManager returns
     * at that moment.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/behavior/block";

    public BanRequest(String id, BanType banType) {
        // Field initializers run before this body, so type and both key names are already set when
        // buildConfig reads them.
        config = buildConfig(id, banType);
    }

    private ApiRequest buildConfig(String id, BanType banType) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        // banType must be non-null. Example: ("42", THREAD) sends blockType "THREADS" and blockId
        // "42".
        builder.putExtra(blockTypeKey, banType.getValue()).putExtra(blockIdKey, id);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback requestCallback) {
        // Each call builds a fresh task, so one request object can be loaded more than once.
        new BanTask(this, requestCallback).subscribe();
    }

    public enum BanType {
        THREAD("THREADS");

        private String value;

        BanType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
