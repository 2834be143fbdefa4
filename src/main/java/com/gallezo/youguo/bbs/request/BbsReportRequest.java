/*
 * Sends a user report against a forum resource. The constructor reads the current API host to fix
 * the endpoint. It also packs the target kind, target id, reason code and optional text into an
 * ApiRequest. load then subscribes a ReportRequestTask, which posts that request and wraps a
 * ReportRequestCallback in an HttpSubscriber. Each network event is logged under the owner's tag
 * and then passed on to the caller's RequestCallback. The URL and request are fixed at
 * construction, so a later change of host only affects instances created after it.
 */
package com.gallezo.youguo.bbs.request;

import android.content.Context;
import android.text.TextUtils;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

public class BbsReportRequest extends ResultLoader {
    /**
     * Keys under which buildRequest stores each value in the request extras; renaming one changes
     * the parameter name sent with the report.
     */
    private final String reportTypeKey = "reportType";
    private final String resourceIdKey = "resourceId";
    private final String reasonTypeKey = "reasonType";
    private final String reasonKey = "reason";
    String tag = "BBSReportRequest";
    /**
     * Built once by the constructor; the task reads its params and extras for the call and hands
     * the same object back to the caller on success.
     */
    ApiRequest request = null;
    private ApiCode type = ApiCode.BBS_REPORT;
    final String reportUrl;

    /**
     * Kind of resource being reported. getValue is what is sent as reportType, and it is not
     * always the constant's name: THREAD sends THREADS and POST sends COMMENTS.
     */
    public enum ReportTarget {
        QUESTIONS("QUESTIONS"),
        THREAD("THREADS"),
        POST("COMMENTS");

        ReportTarget(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        private String value;
    }

    /**
     * Reason category. Only getCode is sent as reasonType, so reordering constants changes nothing
     * on the wire, while editing a code in parentheses does.
     */
    public enum ReportReason {
        WEIFA(0),       // 违法
        SEQING(1),      // 色情
        YOUHAI(2),      // 有害
        BULINAG(3),
        BUSHI(4),
        GUANGGAO(5),    // 广告
        BUFU(6),
        DAOYONG(7),     // 盗用
        OTHER(8);       // 其他

        ReportReason(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        private int code;
    }

    /**
     * target and reason must not be null, because buildRequest calls getValue and getCode on them
     * at once, here in the constructor.
     */
    public BbsReportRequest(ReportTarget target, String targetId, ReportReason reason, String reasonText) {
        reportUrl = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/behavior/report";
        request = buildRequest(target, targetId, reason, reasonText);
    }

    private ApiRequest buildRequest(ReportTarget target, String targetId, ReportReason reason, String reasonText) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        builder.putExtra(resourceIdKey, targetId)
                .putExtra(reportTypeKey, target.getValue())
                .putExtra(reasonTypeKey, reason.getCode());
        // The reason text is optional: null and "" both leave the reason key out, while a blank
        // string such as " " is still sent.
        if (!TextUtils.isEmpty(reasonText)) {
            builder.putExtra(reasonKey, reasonText);
        }
        return builder.build();
    }

    @Override
    public void load(Context mContext, RequestManager.RequestCallback requestCallback) {
        // Each call creates and subscribes a new task, so calling load twice sends the report
        // twice; mContext is not used.
        new ReportRequestTask(this, requestCallback).subscribe();
    }

    static class ReportRequestTask extends HttpTransformer {
        final BbsReportRequest owner;
        final RequestManager.RequestCallback callback;

        ReportRequestTask(BbsReportRequest request, RequestManager.RequestCallback callback) {
            owner = request;
            this.callback = callback;
        }

        @Override
        public rx.Observable createCall(ApiService apiService) {
            // Posts the prebuilt params and extras to reportUrl through postBaseResult; the result
            // is the plain ApiResult with no typed payload.
            return apiService.postBaseResult(owner.reportUrl, owner.request.getParams(), owner.request.getExtras());
        }

        @Override
        public rx.Subscriber getScheduler() {
            // A new HttpSubscriber is made for each subscription, with this task's callback
            // wrapper inside it.
            return new HttpSubscriber<ApiResult>(new ReportRequestCallback(this));
        }

        static class ReportRequestCallback implements HttpCallback<ApiResult> {
            final ReportRequestTask task;

            ReportRequestCallback(ReportRequestTask task) {
                this.task = task;
            }

            /**
             * Logs the result and gives it to the caller along with the owner's ApiRequest, so a
             * shared callback can tell which request finished.
             */
            @Override
            public void onSuccess(ApiResult result) {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onSuccess() result = " + result);
                // The caller may pass a null callback; each event is then only logged.
                if (task.callback != null) {
                    task.callback.onSuccess(task.owner.request, result, false, null);
                }
            }

            @Override
            public void onError(int httpCode, int rpcCode, String msg) {
                // Only msg is logged; the HTTP and RPC codes go to onFailure unchanged.
                LogController.logInfoWithTag(task.owner.tag, "requestData() onError() message = " + msg);
                if (task.callback != null) {
                    task.callback.onFailure(httpCode, rpcCode, msg, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onCompleted()");
                if (task.callback != null) {
                    task.callback.onCompleted();
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(task.owner.tag, "requestData() onStart()");
                if (task.callback != null) {
                    task.callback.onStart();
                }
            }
        }
    }
}
