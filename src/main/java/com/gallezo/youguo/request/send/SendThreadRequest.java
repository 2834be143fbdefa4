/*
 * Builds a thread-publish payload at construction and posts it to the thread-publish endpoint when
 * load runs. The constructor first packs the optional promotion settings into a JSON object string
 * and the image list into a JSON array string, then buildRequest puts those and the plain fields
 * into an ApiRequest kept on the instance. load starts a SendThreadTask, which supplies the
 * ApiService call and a subscriber wrapping a SendThreadCallback. That callback logs each event
 * and relays it to the RequestCallback given to load.
 */
package com.gallezo.youguo.request.send;

import android.content.Context;
import android.text.TextUtils;

import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.send.SendThreadRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendThreadRequest extends ResultLoader<SendThreadRsp> {
    String tag = "SendThreadRequest";
    /**
     * Assigned once in the constructor; the task sends it, and the callback hands it back on
     * success.
     */
    ApiRequest request = null;
    private final String titleKey = "title";
    private final String contentKey = "content";
    private final String imagesKey = "images";
    private final String topicIdKey = "topicId";
    private final String groupIdKey = "groupId";
    private final String questionIdKey = "questionId";
    private final String typeKey = "type";

    private final String promotionKey = "promotion";

    private ApiCode type = ApiCode.SEND_THREAD;

    /**
     * The host is read when the instance is created, not when load is called.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-biz/api/v1/thread/publish";

    public SendThreadRequest(String title,
                             String content, String topicId, String questionId, String groupId,
                             int threadType, List<String> imgs,
                             String promotionId, int promotionType, long startTime, long endTime,
                             String provinceCode, String cityCode) {
        // Left empty unless promotionId is non-empty and every put succeeds; an empty string keeps
        // the promotion extra out of the request.
        String promotionString = "";
        if (!TextUtils.isEmpty(promotionId)) {
            JSONObject promotionObject = new JSONObject();
            try {
                // For promotionId "p1", promotionType 2, startTime 100, endTime 200, no
                // provinceCode and cityCode "c5", the result is one JSON object string holding
                // platformId "p1", platformType 2, startTime 100, endTime 200 and cityId "c5".
                promotionObject.put("platformId", promotionId);
                // promotionType, startTime and endTime are written whenever promotionId is given,
                // even when they are zero.
                promotionObject.put("platformType", promotionType);
                promotionObject.put("startTime", startTime);
                promotionObject.put("endTime", endTime);
                // Province and city codes are optional inside the promotion object and are simply
                // absent when empty.
                if (!TextUtils.isEmpty(provinceCode)) {
                    promotionObject.put("provinceId", provinceCode);
                }
                if (!TextUtils.isEmpty(cityCode)) {
                    promotionObject.put("cityId", cityCode);
                }
                // Assigned only after all puts, so an exception partway drops the whole promotion
                // rather than sending part of it.
                promotionString = promotionObject.toString();
            } catch (JSONException e) {
                // The thread is still published after this error, only without a promotion.
                LogController.errorWithTag(tag, "SendThreadRequest() promotion e = " + e);
            }
        }

        // Stays empty when imgs is null or empty or conversion fails, and buildRequest then leaves
        // images out.
        String imgArray = "";
        if (imgs != null && !imgs.isEmpty()) {
            String[] array = new String[imgs.size()];
            array = imgs.toArray(array);
            try {
                // For imgs ["a.jpg", "b.jpg"] this yields the single string ["a.jpg","b.jpg"].
                JSONArray jsonArray = new JSONArray(array);
                imgArray = jsonArray.toString();
            } catch (JSONException e) {
                LogController.errorWithTag(tag, "SendThreadRequest() imgs e = " + e);
            }
        }
        request = buildRequest(title, content, topicId, groupId, questionId, threadType, imgArray, promotionString);
    }

    private ApiRequest buildRequest(String title,
                                    String content, String topicId, String groupId,
                                    String questionId, int threadType, String imgs, String promotion) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);

        // topicId, content, groupId and the numeric threadType are always put; title, questionId,
        // images and promotion go in only when non-empty. Unlike a question, a thread can be sent
        // with no title.
        builder.putExtra(topicIdKey, topicId).putExtra(contentKey, content)
                .putExtra(groupIdKey, groupId).putExtra(typeKey, threadType);
        if (!TextUtils.isEmpty(title)) {
            builder.putExtra(titleKey, title);
        }
        if (!TextUtils.isEmpty(questionId)) {
            builder.putExtra(questionIdKey, questionId);
        }
        if (!TextUtils.isEmpty(imgs)) {
            builder.putExtra(imagesKey, imgs);
        }
        if (!TextUtils.isEmpty(promotion)) {
            builder.putExtra(promotionKey, promotion);
        }
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<SendThreadRsp> requestCallback) {
        // Each call makes a new task around the same stored request, so repeated loads publish the
        // same payload.
        SendThreadTask task = new SendThreadTask(requestCallback);
        task.subscribe();
    }

    class SendThreadTask extends HttpTransformer {
        final RequestManager.RequestCallback<SendThreadRsp> callback;

        /**
         * The callback may be null; each relay below checks for that before forwarding.
         */
        SendThreadTask(RequestManager.RequestCallback<SendThreadRsp> sendThreadCallback) {
            this.callback = sendThreadCallback;
        }

        @Override
        public Observable createCall(ApiService apiService) {
            return apiService.sendThread(url, request.getParams(), request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<ApiResult<SendThreadRsp>>(new SendThreadCallback(this));
        }

        class SendThreadCallback implements HttpCallback<ApiResult<SendThreadRsp>> {
            final SendThreadTask task;

            SendThreadCallback(SendThreadTask sendThreadTask) {
                this.task = sendThreadTask;
            }

            @Override
            public void onSuccess(ApiResult<SendThreadRsp> result) {
                LogController.logInfoWithTag(tag, "requestData() onSuccess() result = " + result);

                if (callback != null) {
                    // Passes back the stored request together with the parsed result.
                    callback.onSuccess(request, result, false, null);
                }
            }

            @Override
            public void onError(int netError, int errorCode, String errorMsg) {
                LogController.logInfoWithTag(tag, "requestData() onError() message = " + errorMsg);
                if (callback != null) {
                    // The network flag, error code and message are forwarded unchanged.
                    callback.onFailure(netError, errorCode, errorMsg, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(tag, "requestData() onCompleted()");
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(tag, "requestData() onStart()");
                // The start event goes to the caller as well as to the log.
                if (callback != null) {
                    callback.onStart();
                }
            }

        }
    }

}
