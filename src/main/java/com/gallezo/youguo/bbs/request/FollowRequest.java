/*
 * Describes a follow or unfollow of a question, topic or group for the behavior/follow endpoint.
 * The constructor turns its three arguments into extras on an ApiRequest. load hands this object
 * to a new FollowTask, which posts it and routes the outcome to the supplied callback.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;

public class FollowRequest extends ResultLoader {
    String tag = "BBSFollowRequest";
    ApiRequest config = null;
    private final String flagKey = "flag";
    private final String followTypeKey = "followType";
    private final String followIdKey = "followId";
    private ApiCode type = ApiCode.BBS_FOLLOW;
    /**
     * Fixed when the object is created, from the host string HostManager returns at that moment.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/behavior/follow";

    public FollowRequest(boolean follow, FollowType followType, String id) {
        // Field initializers for type and the three keys run before this, so buildConfig sees them
        // set.
        config = buildConfig(follow, followType, id);
    }

    /**
     * followType must be non-null because its value is read unconditionally. The id is passed
     * through unchecked.
     */
    private ApiRequest buildConfig(boolean follow, FollowType followType, String id) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        // follow is sent as a string: true gives "1", false gives "0". Example: (true, TOPIC, "9")
        // sends flag "1", followType "TOPICS" and followId "9".
        builder.putExtra(flagKey, follow ? "1" : "0").putExtra(followTypeKey, followType.getValue()).putExtra(followIdKey, id);
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback requestCallback) {
        new FollowTask(this, requestCallback).subscribe();
    }

    public enum FollowType {
        /**
         * The wire value is the plural form for QUESTION and TOPIC but singular for GROUP.
         */
        QUESTION("QUESTIONS"), TOPIC("TOPICS"), GROUP("GROUP");

        private String value;

        FollowType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
