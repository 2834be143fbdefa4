/*
 * Builds a new-question payload at construction and posts it to the question-create endpoint when
 * load runs. The image list is first turned into a JSON array string, and buildRequest then puts
 * the fields into an ApiRequest that the instance keeps. load starts a SendQuestionTask, which
 * supplies the ApiService call and a subscriber built around a SendQuestionCallback. The callback
 * logs each event and relays it to the RequestCallback given to load.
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
import com.gallezo.youguo.response.send.SendQuestionRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SendQuestionRequest extends ResultLoader<SendQuestionRsp> {
    String tag = "SendQuestionRequest";
    /**
     * Assigned once in the constructor; the task reads it when the call is made, and the callback
     * reads it when success is reported.
     */
    ApiRequest request = null;
    private final String titleKey = "title";
    private final String contentKey = "content";
    private final String imagesKey = "images";
    private final String topicIdKey = "topicId";
    private final String groupIdKey = "groupId";

    private ApiCode type = ApiCode.SEND_QUESTION;

    /**
     * The host is read when the instance is created, not when load is called.
     */
    final String url = HostManager.Companion.getApiHostString() + "/yg-api-biz/api/v1/question/create";

    public SendQuestionRequest(String title,
                               String content, String topicId, String groupId, List<String> imgs) {
        // Stays empty when imgs is null or empty or the JSON conversion fails, and an empty string
        // makes buildRequest leave images out.
        String imgArray = "";
        if (imgs != null && !imgs.isEmpty()) {
            String[] array = new String[imgs.size()];
            array = imgs.toArray(array);
            try {
                // For imgs ["a.jpg", "b.jpg"] this yields the text ["a.jpg","b.jpg"], which is
                // sent as one string extra rather than as repeated parameters.
                JSONArray jsonArray = new JSONArray(array);
                imgArray = jsonArray.toString();
            } catch (JSONException e) {
                LogController.errorWithTag(tag, "SendQuestionRequest() imgs e = " + e);
            }
        }
        request = buildRequest(title, content, topicId, groupId, imgArray);
    }

    private ApiRequest buildRequest(String title,
                                    String content, String topicId, String groupId, String imgs) {
        // topicId, title and groupId are always put, while content and images go in only when
        // non-empty, so a question with no body and no pictures carries just those three extras.
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);

        builder.putExtra(topicIdKey, topicId).putExtra(titleKey, title)
                .putExtra(groupIdKey, groupId);
        if (!TextUtils.isEmpty(content)) {
            builder.putExtra(contentKey, content);
        }

        if (!TextUtils.isEmpty(imgs)) {
            builder.putExtra(imagesKey, imgs);
        }
        return builder.build();
    }

    @Override
    public void load(Context context, RequestManager.RequestCallback<SendQuestionRsp> requestCallback) {
        // Each call makes a new task around the same stored request.
        SendQuestionTask task = new SendQuestionTask(requestCallback);
        task.subscribe();
    }

    class SendQuestionTask extends HttpTransformer {
        final RequestManager.RequestCallback<SendQuestionRsp> callback;

        SendQuestionTask(RequestManager.RequestCallback sendQuestionCallback) {
            this.callback = sendQuestionCallback;
        }

        @Override
        public Observable createCall(ApiService apiService) {
            return apiService.sendQuestion(url, request.getParams(), request.getExtras());
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<ApiResult<SendQuestionRsp>>(new SendQuestionCallback(this));
        }

        class SendQuestionCallback implements HttpCallback<ApiResult<SendQuestionRsp>> {
            final SendQuestionTask task;

            SendQuestionCallback(SendQuestionTask sendQuestionTask) {
                this.task = sendQuestionTask;
            }

            @Override
            public void onSuccess(ApiResult<SendQuestionRsp> result) {
                LogController.logInfoWithTag(tag, "requestData() onSuccess() result = " + result);

                // A null callback is allowed; the result is then only logged.
                if (callback != null) {
                    // Passes back the stored request together with the parsed result.
                    callback.onSuccess(request, result, false, null);
                }
            }

            @Override
            public void onError(int netError, int errorCode, String errorMsg) {
                LogController.logInfoWithTag(tag, "requestData() onError() message = " + errorMsg);
                // The network flag, error code and message are forwarded unchanged.
                if (callback != null) {
                    callback.onFailure(netError, errorCode, errorMsg, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(tag, "requestData() onCompleted()");
                // Completion is relayed separately from success and error.
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(tag, "requestData() onStart()");
                if (callback != null) {
                    callback.onStart();
                }
            }

        }
    }

}
