/*
 * Turns the app's backend operations into calls that take plain arguments and a typed
 * RequestCallback, and sends every answer that reaches onSuccess through one decision point,
 * handleResponse. handleResponse splits results by code 200 and then hands every non-null result
 * to GlobalResponseCodeInterceptManager. A few operations also change local state. The config call
 * writes ConfigManager and UserCacheDbManager and posts an EventManager event. The two login calls
 * and the user info call write LoginUserDbUtils, and logout calls YGApplication.
 * requestUserInfoEdit chains a requestUserInfo refresh after its own result, the login calls store
 * the token before the caller is told, and the paged lists share the PAGE_SIZE constant.
 */
package com.gallezo.youguo.manager;

import android.text.TextUtils;

import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.entity.common.BankEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.common.TypeEntity;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.BanRequest;
import com.gallezo.youguo.bbs.request.BbsReportRequest;
import com.gallezo.youguo.bbs.request.BbsThreadChannelListRequest;
import com.gallezo.youguo.bbs.request.BbsThreadDeleteRequest;
import com.gallezo.youguo.bbs.request.BbsThreadDetailsRequest;
import com.gallezo.youguo.bbs.request.BbsThreadFavoriteRequest;
import com.gallezo.youguo.bbs.request.BbsThreadPostDetailsRequest;
import com.gallezo.youguo.bbs.request.ChannelListRequest;
import com.gallezo.youguo.bbs.request.FollowRequest;
import com.gallezo.youguo.bbs.request.GroupDetailsRequest;
import com.gallezo.youguo.bbs.request.GroupListRequest;
import com.gallezo.youguo.bbs.request.GroupSendGroupListRequest;
import com.gallezo.youguo.bbs.request.GroupThreadListRequest;
import com.gallezo.youguo.bbs.request.HotTopicListRequest;
import com.gallezo.youguo.bbs.request.LikeRequest;
import com.gallezo.youguo.bbs.request.PostDeleteRequest;
import com.gallezo.youguo.bbs.request.QuestionDeleteRequest;
import com.gallezo.youguo.bbs.request.QuestionDetailsRequest;
import com.gallezo.youguo.bbs.request.QuestionListRequest;
import com.gallezo.youguo.bbs.request.QuestionThreadListRequest;
import com.gallezo.youguo.bbs.request.QuestionWithAnswerListRequest;
import com.gallezo.youguo.bbs.request.ThreadPostListRequest;
import com.gallezo.youguo.bbs.request.ThreadPostReplyListRequest;
import com.gallezo.youguo.bbs.request.ThreadRecommendListRequest;
import com.gallezo.youguo.bbs.request.ThreadRecommendSendResultListRequest;
import com.gallezo.youguo.bbs.request.ThreadSaleListRequest;
import com.gallezo.youguo.bbs.request.TopicDetailsRequest;
import com.gallezo.youguo.bbs.request.TopicListRequest;
import com.gallezo.youguo.bbs.request.TopicThreadListRequest;
import com.gallezo.youguo.bbs.request.UserFollowGroupListRequest;
import com.gallezo.youguo.bbs.request.UserFollowQuestionListRequest;
import com.gallezo.youguo.bbs.request.UserFollowThreadListRequest;
import com.gallezo.youguo.bbs.request.UserFollowTopicListRequest;
import com.gallezo.youguo.bbs.request.UserQuestionListRequest;
import com.gallezo.youguo.bbs.request.UserReplyListRequest;
import com.gallezo.youguo.bbs.request.UserThreadListRequest;
import com.gallezo.youguo.request.common.CheckVersionRequest;
import com.gallezo.youguo.request.common.CommonConfigRequest;
import com.gallezo.youguo.request.common.CommonHomeBannerListRequest;
import com.gallezo.youguo.request.common.CommonUploadImageRequest;
import com.gallezo.youguo.message.request.MessageNewsQueryRequest;
import com.gallezo.youguo.message.request.MessageRegisterPushIdRequest;
import com.gallezo.youguo.message.request.MessageSystemListRequest;
import com.gallezo.youguo.message.request.MessageUserListRequest;
import com.gallezo.youguo.search.SearchGroupListRequest;
import com.gallezo.youguo.search.SearchHotwordsListRequest;
import com.gallezo.youguo.search.SearchThreadListRequest;
import com.gallezo.youguo.search.SearchTopicListRequest;
import com.gallezo.youguo.request.send.SendPostRequest;
import com.gallezo.youguo.request.send.SendQuestionRequest;
import com.gallezo.youguo.request.send.SendThreadRequest;
import com.gallezo.youguo.user.request.PushConfigRequest;
import com.gallezo.youguo.user.request.PushConfigSubmitRequest;
import com.gallezo.youguo.user.request.SmsLoginRequest;
import com.gallezo.youguo.user.request.UserAccountLogoutRequest;
import com.gallezo.youguo.user.request.UserAccountSmsGetRequest;
import com.gallezo.youguo.user.request.UserAccountUpdatePasswordRequest;
import com.gallezo.youguo.user.request.UserInfoEditRequest;
import com.gallezo.youguo.user.request.UserInfoRequest;
import com.gallezo.youguo.user.request.UserLoginAccountSubmitRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ChannelListRsp;
import com.gallezo.youguo.bbs.response.GroupDetailsRsp;
import com.gallezo.youguo.bbs.response.GroupListRsp;
import com.gallezo.youguo.bbs.response.GroupSendGroupListRsp;
import com.gallezo.youguo.bbs.response.GroupThreadListRsp;
import com.gallezo.youguo.bbs.response.QuestionDetailsRsp;
import com.gallezo.youguo.bbs.response.QuestionListRsp;
import com.gallezo.youguo.bbs.response.QuestionThreadListRsp;
import com.gallezo.youguo.bbs.response.QuestionWithAnswerListRsp;
import com.gallezo.youguo.bbs.response.ThreadChannelListRsp;
import com.gallezo.youguo.bbs.response.ThreadDetailsRsp;
import com.gallezo.youguo.bbs.response.ThreadPostDetailsRsp;
import com.gallezo.youguo.bbs.response.ThreadPostListRsp;
import com.gallezo.youguo.bbs.response.ThreadPostReplyListRsp;
import com.gallezo.youguo.bbs.response.ThreadRecommendListRsp;
import com.gallezo.youguo.bbs.response.ThreadRecommendSendResultListRsp;
import com.gallezo.youguo.bbs.response.ThreadSaleListRsp;
import com.gallezo.youguo.bbs.response.TopicDetailsRsp;
import com.gallezo.youguo.bbs.response.TopicHotTopicListRsp;
import com.gallezo.youguo.bbs.response.TopicListRsp;
import com.gallezo.youguo.bbs.response.TopicThreadListRsp;
import com.gallezo.youguo.bbs.response.UserFollowGroupListRsp;
import com.gallezo.youguo.bbs.response.UserFollowQuestionListRsp;
import com.gallezo.youguo.bbs.response.UserFollowThreadListRsp;
import com.gallezo.youguo.bbs.response.UserFollowTopicListRsp;
import com.gallezo.youguo.bbs.response.UserQuestionListRsp;
import com.gallezo.youguo.bbs.response.UserReplyListRsp;
import com.gallezo.youguo.bbs.response.UserThreadListRsp;
import com.gallezo.youguo.response.common.CheckVersionRsp;
import com.gallezo.youguo.response.common.CommonConfigRsp;
import com.gallezo.youguo.response.common.CommonHomeBannerListRsp;
import com.gallezo.youguo.response.common.CommonUploadImageRsp;
import com.gallezo.youguo.response.message.MessageNewsQueryRsp;
import com.gallezo.youguo.response.message.MessageSystemListRsp;
import com.gallezo.youguo.response.message.MessageUserListRsp;
import com.gallezo.youguo.response.search.SearchGroupListRsp;
import com.gallezo.youguo.response.search.SearchHotwordsListRsp;
import com.gallezo.youguo.response.search.SearchThreadListRsp;
import com.gallezo.youguo.response.search.SearchTopicListRsp;
import com.gallezo.youguo.response.send.SendPostRsp;
import com.gallezo.youguo.response.send.SendQuestionRsp;
import com.gallezo.youguo.response.send.SendThreadRsp;
import com.gallezo.youguo.response.user.UserInfoRsp;
import com.gallezo.youguo.response.user.UserLoginAccountSubmitRsp;
import com.gallezo.youguo.response.user.UserLoginSmsSubmitRsp;
import com.gallezo.youguo.response.user.UserSettingPushConfigRsp;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.util.LogController;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public method builds one request object and loads it with an anonymous RequestCallback.
 * That callback forwards onCompleted, onError, onFailure and onStart unchanged and sends onSuccess
 * through handleResponse. The caller's callback may be null at every entry point, and each forward
 * checks for it. A method whose argument check fails calls onFailure(1, 0, message, null) directly
 * and builds no request, so onStart never fires for that call.
 */
public class RequestManager {
    /**
     * Page size sent next to the caller's page number by every paged list request here; changing
     * it changes how many items each of those calls asks for at once.
     * requestBBSThreadRecommendSendResultList is the one paged call that sends only a page number
     * and not this value.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Log tag passed to LogController on each method's entry line. It is an instance field, not a
     * static one, so each RequestManager object holds its own copy of the same text.
     */
    private String TAG = "YGRequestManager";

    /**
     * Classifies every result that reached an adapter's onSuccess. With a callback and a result of
     * code 200, the caller gets onSuccess(request, response, toast, extra). With code 500 it gets
     * onFailure(200, 500, response.getMessage(), extra). In both cases the interception runs
     * afterwards. The caller's callback therefore runs before the interceptor, so anything the
     * interceptor does happens after the caller's code has returned.
     */
    private void handleResponse(ApiRequest request, ApiResult response, boolean toast, Object extra, RequestCallback callback) {
        // With no callback, a non-null result still goes to the global response-code
        // interception before returning, so the requestUserInfo("", null) refresh started by
        // requestUserInfoEdit reaches it as well.
        if (callback == null) {
            if (response != null) {
                GlobalResponseCodeInterceptManager.getInstance().onResponseCodeIntercept(request, response);
            }
            return;
        }
        // A null result is reported with what 1 and requestCode 0, the same pair the local
        // argument checks use. Only msg and extra differ: here extra is the request layer's value
        // instead of null. A null result is not sent to the interceptor, because there is no code
        // to inspect.
        if (response == null) {
            callback.onFailure(1, 0, "服务响应失败", extra);
        } else {
            int code = response.getCode();
            // Only exactly 200 counts as success. Any other code, such as 0 or 201, goes to
            // onFailure with what 200, the server code as requestCode and the server's own message
            // as msg.
            if (code == 200) {
                callback.onSuccess(request, response, toast, extra);
            } else {
                callback.onFailure(200, code, response.getMessage(), extra);
            }
            //全局接口响应接口码的干预/拦截处理
            GlobalResponseCodeInterceptManager.getInstance().onResponseCodeIntercept(request, response);
        }
    }

    /**
     * None of the arguments is checked. type, selectId, provinceId and cityId go to
     * ThreadSaleListRequest as given, even when null or empty, together with the caller's page and
     * PAGE_SIZE. Every outcome therefore comes from the request layer, and there is no local
     * onFailure path.
     */
    public void requestBBSThreadSaleList(String type, String selectId, String provinceId, String cityId, int page, final RequestCallback<ThreadSaleListRsp> callback) {
        // The log line labels selectId as platformId and leaves out type, so type never shows in
        // the logs for this call.
        LogController.logInfoWithTag(TAG, "requestBBSThreadSaleList() platformId = " + selectId + ",provinceId = " + provinceId + ",cityId = " + cityId+",page = "+page);
        // load receives null as its first argument, as every load call in this class does. The
        // anonymous adapter is the second argument, and it captures the caller's callback.
        new ThreadSaleListRequest(type, selectId, provinceId, cityId, page, PAGE_SIZE).load(null, new RequestCallback<ThreadSaleListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<ThreadSaleListRsp> response, boolean toast, Object extra) {
                // onSuccess is the only adapter method that goes through handleResponse. onFailure
                // and onError from the request layer are forwarded directly, so the global
                // response-code interception sees only results delivered through this path.
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                // Failures raised by the request layer keep their own what and requestCode. They
                // skip handleResponse, so they also skip the global interception.
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                // onStart comes from the request object built above. A call rejected before that
                // object is built therefore never produces it.
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * topicId must be non-empty. TextUtils.isEmpty rejects both null and "", so
     * requestBBSTopicDetails("", cb) ends in cb.onFailure(1, 0, "requestBBSTopicDetails() topicId
     * is null", null) with no request built. The log line runs before the check, so rejected calls
     * are still logged.
     */
    public void requestBBSTopicDetails(String topicId, final RequestCallback<TopicDetailsRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSTopicDetails() topicId = " + topicId);
        if (TextUtils.isEmpty(topicId)) {
            if (callback != null) {
                // Rejection passes null as extra, because no request exists whose extra could be
                // forwarded.
                callback.onFailure(1, 0, "requestBBSTopicDetails() topicId is null", null);
            }
            // Returning here keeps an invalid id away from TopicDetailsRequest. Without it, the
            // caller could receive this onFailure followed by a second answer from the network.
            return;
        }
        new TopicDetailsRequest(topicId).load(null, new RequestCallback<TopicDetailsRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<TopicDetailsRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Takes no argument, so there is no local rejection path. onStart, onCompleted, onError and
     * onFailure come only from HotTopicListRequest, and its result type is TopicHotTopicListRsp.
     */
    public void requestBBSTopicHotTopicList(final RequestCallback<TopicHotTopicListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSTopicHotTopicList()");
        // Nothing is cached here. Each call builds a fresh HotTopicListRequest, and the result
        // reaches only the caller and the interceptor.
        new HotTopicListRequest().load(null, new RequestCallback<TopicHotTopicListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<TopicHotTopicListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Fetches the topic list with no page number and no PAGE_SIZE, unlike
     * requestBBSTopicThreadList below, which pages. Because there is no argument, nothing can be
     * rejected locally.
     */
    public void requestBBSTopicList(final RequestCallback<TopicListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSTopicList() ");
        new TopicListRequest().load(null, new RequestCallback<TopicListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<TopicListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Only topicId is checked. page is passed as given, so 0 or a negative number reaches
     * TopicThreadListRequest unchanged, alongside PAGE_SIZE 10. For example, (null, 2, cb) is
     * rejected with onFailure(1, 0, ..., null), while ("t", -1, cb) builds a request.
     */
    public void requestBBSTopicThreadList(String topicId, int page, final RequestCallback<TopicThreadListRsp> callback) {
        // The log line records topicId but not page, so two calls that differ only in page log the
        // same text.
        LogController.logInfoWithTag(TAG, "requestBBSTopicThreadList() topicId = " + topicId);
        if (TextUtils.isEmpty(topicId)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSTopicThreadList() topicId is null", null);
            }
            return;
        }
        new TopicThreadListRequest(topicId, page, PAGE_SIZE).load(null, new RequestCallback<TopicThreadListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<TopicThreadListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Fetches the followed-group list without passing any user id or page from here. The request
     * is built the same way for every caller, and nothing is checked first.
     */
    public void requestBBSUserFollowGroupList(final RequestCallback<UserFollowGroupListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSUserFollowGroupList()");
        new UserFollowGroupListRequest().load(null, new RequestCallback<UserFollowGroupListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserFollowGroupListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Paged with the caller's page and PAGE_SIZE. page is not range-checked, and no user id is
     * passed from this method. Every outcome comes from UserFollowQuestionListRequest through the
     * adapter below.
     */
    public void requestBBSUserFollowQuestionList(int page, final RequestCallback<UserFollowQuestionListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSUserFollowQuestionList() page = " + page);
        new UserFollowQuestionListRequest(page, PAGE_SIZE).load(null, new RequestCallback<UserFollowQuestionListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserFollowQuestionListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Same paged shape as the followed-question list: the caller's page plus PAGE_SIZE, no checks
     * and no user id. Results reach the caller as UserFollowThreadListRsp through handleResponse.
     */
    public void requestBBSUserFollowThreadList(int page, final RequestCallback<UserFollowThreadListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSUserFollowThreadList() page = " + page);
        new UserFollowThreadListRequest(page, PAGE_SIZE).load(null, new RequestCallback<UserFollowThreadListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserFollowThreadListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Unlike the followed question and thread lists, this followed-topic list sends no page or
     * PAGE_SIZE. With no arguments, nothing can be rejected locally.
     */
    public void requestBBSUserFollowTopicList(final RequestCallback<UserFollowTopicListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSUserFollowTopicList() ");
        new UserFollowTopicListRequest().load(null, new RequestCallback<UserFollowTopicListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserFollowTopicListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * uid is not checked here, unlike gid, topicId or qid in other methods. A null or empty uid
     * goes to UserQuestionListRequest as given, together with page and PAGE_SIZE. Whether an empty
     * uid is valid is left to the server's result code.
     */
    public void requestBBSUserQuestionList(String uid, int page, final RequestCallback<UserQuestionListRsp> callback) {
        // The log records both uid and page, so paging through one user's questions can be
        // followed in the log.
        LogController.logInfoWithTag(TAG, "requestBBSUserQuestionList() uid = " + uid + ",page = " + page);
        new UserQuestionListRequest(uid, page, PAGE_SIZE).load(null, new RequestCallback<UserQuestionListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserQuestionListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Same shape as requestBBSUserQuestionList: uid and page are passed unchecked with PAGE_SIZE
     * to UserReplyListRequest. Results come back as UserReplyListRsp.
     */
    public void requestBBSUserReplyList(String uid, int page, final RequestCallback<UserReplyListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSUserReplyList() uid = " + uid + ",page = " + page);
        new UserReplyListRequest(uid, page, PAGE_SIZE).load(null, new RequestCallback<UserReplyListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserReplyListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Lists one user's threads with uid, page and PAGE_SIZE, none of them checked locally. A call
     * such as (null, 1, cb) still builds a request and leaves the outcome to the server.
     */
    public void requestBBSUserThreadList(String uid, int page, final RequestCallback<UserThreadListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSUserThreadList() uid = " + uid + ",page = " + page);
        new UserThreadListRequest(uid, page, PAGE_SIZE).load(null, new RequestCallback<UserThreadListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserThreadListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Takes no argument and writes no local state. Unlike requestCommonConfig, the version result
     * reaches only the caller's callback and the global interception.
     */
    public void requestCheckVersion(final RequestCallback<CheckVersionRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestCheckVersion()");
        new CheckVersionRequest().load(null, new RequestCallback<CheckVersionRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<CheckVersionRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * callback comes first because channel is a varargs parameter, which Java requires to be last.
     * requestCommonConfig(cb) passes an empty array and requestCommonConfig(cb, "a", "b") passes
     * two elements. The array goes to CommonConfigRequest without any check, so a null array is
     * passed along as is.
     */
    public void requestCommonConfig(final RequestCallback<CommonConfigRsp> callback, String... channel) {
        LogController.logInfoWithTag(TAG, "requestCommonConfig() channel = " + channel);
        new CommonConfigRequest(channel).load(null, new RequestCallback<CommonConfigRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<CommonConfigRsp> response, boolean toast, Object extra) {
                // handleResponse runs first, so the caller's onSuccess or onFailure finishes
                // before the cache writes below. A caller reading ConfigManager or
                // UserCacheDbManager inside that callback still sees the previous values.
                handleResponse(request, response, toast, extra, callback);
                // The writes depend only on data being present, not on the code. A result with
                // code 201 that still carries a data body overwrites the stored hotword and both
                // lists, even though the caller was told onFailure.
                if (response != null && response.getData() != null) {
                    CommonConfigRsp config = response.getData();
                    // keep the home hotword, announce it and cache the sale bank and e-commerce lists
                    ConfigManager.getInstance().putString("key_tab_home_hotword", config.getHotWords());
                    // The event carries String.class as its type, EventType.UPDATE and the same
                    // hotword value just stored, so listeners receive it without reading
                    // ConfigManager. It is posted on each result that has data, even when the
                    // hotword is unchanged.
                    EventManager.post(new EventEntity<>(String.class, EventType.UPDATE, config.getHotWords()));
                    // Both lists are stored under keys built by UserCacheDbManager.buildKey: one
                    // from BankEntity.TAG_SALE_BANK_LIST and one from the literal
                    // "tag_sale_ecommerce_list". Readers must build the same keys to find them.
                    // The lists are handed over without a null or empty check.
                    UserCacheDbManager.getInstance().saveListWithTag(BankEntity.class, UserCacheDbManager.buildKey(BankEntity.TAG_SALE_BANK_LIST), config.getBankList());
                    UserCacheDbManager.getInstance().saveListWithTag(TypeEntity.class, UserCacheDbManager.buildKey("tag_sale_ecommerce_list"), config.getSalePlatform());
                }
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Fetches the home banner list with no arguments. Nothing is stored locally, so a screen that
     * needs the banners again must call this again.
     */
    public void requestCommonHomeBannerList(final RequestCallback<CommonHomeBannerListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestCommonHomeBannerList()");
        new CommonHomeBannerListRequest().load(null, new RequestCallback<CommonHomeBannerListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<CommonHomeBannerListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * The list must be non-null and non-empty; type is not checked. Unlike most methods here, the
     * valid path sits inside the if and returns, and the rejection falls through below it. For
     * example, (0, new ArrayList<>(), cb) leads to cb.onFailure(1, 0, "requestCommonUploadImage()
     * imgFileList is null or empty.", null).
     */
    public void requestCommonUploadImage(int type, ArrayList<ImageEntity> imgFileList, final RequestCallback<CommonUploadImageRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestCommonUploadImage() type = " + type);
        if (imgFileList != null && !imgFileList.isEmpty()) {
            // The caller's ArrayList object is handed to CommonUploadImageRequest together with
            // type, and no PAGE_SIZE is involved.
            new CommonUploadImageRequest(type, imgFileList).load(null, new RequestCallback<CommonUploadImageRsp>() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult<CommonUploadImageRsp> response, boolean toast, Object extra) {
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Without this return, a valid upload would also run the failure callback below right
            // after starting the request.
            return;
        }
        // Reached only when the list is null or empty, so no request object exists and onStart is
        // never sent for this call.
        if (callback != null) {
            callback.onFailure(1, 0, "requestCommonUploadImage() imgFileList is null or empty.", null);
        }
    }

    /**
     * Queries news messages with no arguments and no paging. The whole outcome depends on
     * MessageNewsQueryRequest and the response code handling in handleResponse.
     */
    public void requestMessageNewsQuery(final RequestCallback<MessageNewsQueryRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestMessageNewsQuery()");
        new MessageNewsQueryRequest().load(null, new RequestCallback<MessageNewsQueryRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<MessageNewsQueryRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Both registerId and provider must be non-empty; null or "" in either one rejects the call.
     * The raw RequestCallback type is used, so the caller's onSuccess receives an untyped
     * ApiResult and has to cast any data it reads.
     */
    public void requestMessageRegisterPushID(String registerId, String provider, final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestMessageRegisterPushID() registerId = " + registerId + ",provider = " + provider);
        if (!TextUtils.isEmpty(registerId) && !TextUtils.isEmpty(provider)) {
            // The adapter is raw as well, matching the raw caller callback it forwards to.
            new MessageRegisterPushIdRequest(registerId, provider).load(null, new RequestCallback() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Stops a registered call from also reaching the rejection below.
            return;
        }
        if (callback != null) {
            // One message covers both fields. For example, ("id", null, cb) and (null, "p", cb)
            // both lead to onFailure(1, 0, "requestMessageRegisterPushID() registerId or provider
            // is null.", null).
            callback.onFailure(1, 0, "requestMessageRegisterPushID() registerId or provider is null.", null);
        }
    }

    /**
     * Pages through system messages with the caller's page and PAGE_SIZE. page is logged but not
     * checked, and no other argument exists to validate.
     */
    public void requestMessageSystemList(int page, final RequestCallback<MessageSystemListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestMessageSystemList() page = " + page);
        new MessageSystemListRequest(page, PAGE_SIZE).load(null, new RequestCallback<MessageSystemListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<MessageSystemListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Pages through user messages the same way as the system list: page plus PAGE_SIZE, no local
     * checks, with results as MessageUserListRsp.
     */
    public void requestMessageUserList(int page, final RequestCallback<MessageUserListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestMessageUserList() page = " + page);
        new MessageUserListRequest(page, PAGE_SIZE).load(null, new RequestCallback<MessageUserListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<MessageUserListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * keyword must be non-empty. TextUtils.isEmpty looks only at null and length, so a
     * whitespace-only keyword such as " " passes and is sent. page is not checked, and PAGE_SIZE
     * is added.
     */
    public void requestSearchGroupList(String keyword, int page, final RequestCallback<SearchGroupListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestSearchGroupList() keyword = " + keyword + ",page = " + page);
        if (TextUtils.isEmpty(keyword)) {
            if (callback != null) {
                // The rejection names keyword whether it was null or "".
                callback.onFailure(1, 0, "requestSearchGroupList() keyword is null", null);
            }
            return;
        }
        new SearchGroupListRequest(keyword, page, PAGE_SIZE).load(null, new RequestCallback<SearchGroupListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<SearchGroupListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Fetches the search hotwords with no arguments. This result is not written into
     * ConfigManager; only requestCommonConfig stores a hotword, under its own key.
     */
    public void requestSearchHotwordsList(final RequestCallback<SearchHotwordsListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestSearchHotwordsList()");
        new SearchHotwordsListRequest().load(null, new RequestCallback<SearchHotwordsListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<SearchHotwordsListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Same check as the group search: a null or "" keyword is rejected with onFailure(1, 0, ...,
     * null) and no request, while "a" with page 0 builds SearchThreadListRequest with PAGE_SIZE
     * 10.
     */
    public void requestSearchThreadList(String keyword, int page, final RequestCallback<SearchThreadListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestSearchThreadList() keyword = " + keyword + ",page = " + page);
        if (TextUtils.isEmpty(keyword)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestSearchThreadList() keyword is null", null);
            }
            return;
        }
        new SearchThreadListRequest(keyword, page, PAGE_SIZE).load(null, new RequestCallback<SearchThreadListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<SearchThreadListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Topic search follows the same rule. The keyword must have at least one character, page is
     * passed unchecked, and the results come back typed as SearchTopicListRsp.
     */
    public void requestSearchTopicList(String keyword, int page, final RequestCallback<SearchTopicListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestSearchTopicList() keyword = " + keyword + ",page = " + page);
        if (TextUtils.isEmpty(keyword)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestSearchTopicList() keyword is null", null);
            }
            return;
        }
        new SearchTopicListRequest(keyword, page, PAGE_SIZE).load(null, new RequestCallback<SearchTopicListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<SearchTopicListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * tid and content must be non-empty; pid is not checked and goes to SendPostRequest as given,
     * null included. For example, ("t1", null, "hi", cb) builds a request, while ("t1", "p1", "",
     * cb) is rejected. The log line prints none of the arguments.
     */
    public void requestSendPost(String tid, String pid, String content, final RequestCallback<SendPostRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestSendPost()");
        if (!TextUtils.isEmpty(tid) && !TextUtils.isEmpty(content)) {
            new SendPostRequest(tid, pid, content).load(null, new RequestCallback<SendPostRsp>() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult<SendPostRsp> response, boolean toast, Object extra) {
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Keeps a sent post from also reaching the rejection callback below.
            return;
        }
        if (callback != null) {
            // Reached when tid or content is null or empty; the message names both fields without
            // saying which one failed.
            callback.onFailure(1, 0, "requestSendPost() tid or content is null.", null);
        }
    }

    /**
     * title and groups must be non-empty. content, topicId and images are not checked, so a null
     * content or a null or empty images list is passed to SendQuestionRequest as given. groups is
     * a single String, not a list.
     */
    public void requestSendQuestion(String title, String content, String topicId, String groups, List<String> images, final RequestCallback<SendQuestionRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestSendQuestion()");
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(groups)) {
            new SendQuestionRequest(title, content, topicId, groups, images).load(null, new RequestCallback<SendQuestionRsp>() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult<SendQuestionRsp> response, boolean toast, Object extra) {
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Ends the valid path so the rejection below runs only for a missing title or groups.
            return;
        }
        if (callback != null) {
            callback.onFailure(1, 0, "requestSendQuestion() title or groups is null.", null);
        }
    }

    /**
     * content and groups must be non-empty; every other argument is unchecked, title included. For
     * example, a null title with content "x" and groups "g" still builds a request. The numeric
     * fields threadType, saleType, startTime and endTime go through as given.
     */
    public void requestSendThread(String title, String content, String topicId, String questionId, int threadType, String groups, List<String> images, String platformId, int saleType,
            long startTime, long endTime, String provinceId, String cityId, final RequestCallback<SendThreadRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestSendThread()");
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(groups)) {
            // SendThreadRequest takes groups before threadType, while this method's parameters
            // list threadType first. This call maps them by position, so a change to either
            // parameter list has to keep that mapping in step.
            new SendThreadRequest(title, content, topicId, questionId, groups, threadType, images, platformId, saleType, startTime, endTime, provinceId, cityId)
                    .load(null, new RequestCallback<SendThreadRsp>() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult<SendThreadRsp> response, boolean toast, Object extra) {
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Prevents a sent thread from also producing the rejection callback below.
            return;
        }
        if (callback != null) {
            callback.onFailure(1, 0, "requestSendThread() content or groups is null.", null);
        }
    }

    /**
     * Sends the logout request and then performs the local logout. The callback adapter only
     * forwards; it writes no local state itself.
     */
    public void requestUserAccountLogout(final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestUserAccountLogout()");
        new UserAccountLogoutRequest().load(null, new RequestCallback() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
        // This call is not tied to any callback. The local logout therefore does not depend on how
        // the server request ends, and the caller's callback still receives whatever the request
        // layer reports.
        YGApplication.getInstance().logout();
    }

    /**
     * id must be non-empty and type non-null; either failing gives onFailure(1, 0,
     * "requestBBSBan() id or type is null.", null). The raw callback type means onSuccess gets an
     * untyped ApiResult.
     */
    public void requestBBSBan(String id, BanRequest.BanType type, final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestBBSBan() id = " + id + ",type = " + type);
        if (!TextUtils.isEmpty(id) && type != null) {
            new BanRequest(id, type).load(null, new RequestCallback() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Keeps a sent ban from also reaching the rejection below.
            return;
        }
        if (callback != null) {
            callback.onFailure(1, 0, "requestBBSBan() id or type is null.", null);
        }
    }

    /**
     * phoneNumber must be non-empty and type non-null. The failure message names only phoneNumber,
     * but a null type produces the same message, so (“123”, null, cb) reports the phone number as
     * the missing field.
     */
    public void requestUserAccountSmsGet(String phoneNumber, UserAccountSmsGetRequest.SmsBizType type, final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestUserAccountSmsGet() phoneNumber = " + phoneNumber + ", type = " + type);
        if (!TextUtils.isEmpty(phoneNumber) && type != null) {
            new UserAccountSmsGetRequest(phoneNumber, type).load(null, new RequestCallback() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Without this return, a started SMS request would be followed by the rejection
            // callback.
            return;
        }
        if (callback != null) {
            callback.onFailure(1, 0, "requestUserAccountSmsGet() phoneNumber is null.", null);
        }
    }

    /**
     * Fetches the BBS channel list with no arguments and no paging. Results arrive as
     * ChannelListRsp, and nothing is cached locally.
     */
    public void requestBBSChannelList(final RequestCallback<ChannelListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSChannelList()");
        new ChannelListRequest().load(null, new RequestCallback<ChannelListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<ChannelListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * phoneNumber, verifyCode and password must all be non-empty; any one null or "" rejects the
     * call with one shared message. The log line records the phone number and verification code
     * but not the password.
     */
    public void requestUserAccountUpdatePassword(String phoneNumber, String verifyCode, String password, final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestUserAccountUpdatePassword() phoneNumber = " + phoneNumber + ", verifyCode = " + verifyCode);
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(password)) {
            new UserAccountUpdatePasswordRequest(phoneNumber, verifyCode, password).load(null, new RequestCallback() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Ends the valid path so a started update does not also trigger the rejection below.
            return;
        }
        if (callback != null) {
            callback.onFailure(1, 0, "requestUserAccountUpdatePassword() phoneNumber or verifyCode or password is null.", null);
        }
    }

    /**
     * id must be non-empty and type non-null. isFollow is passed to FollowRequest as given for
     * either value, so following and unfollowing use the same checks and the same raw callback.
     */
    public void requestBBSFollow(boolean isFollow, FollowRequest.FollowType type, String id, final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestBBSFollow() isFollow = " + isFollow + ",type = " + type + ",id =" + id);
        if (!TextUtils.isEmpty(id) && type != null) {
            new FollowRequest(isFollow, type, id).load(null, new RequestCallback() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Prevents a sent follow request from also reaching the rejection callback.
            return;
        }
        if (callback != null) {
            callback.onFailure(1, 0, "requestBBSFollow() id or type is null.", null);
        }
    }

    /**
     * userId is not checked and may be empty; requestUserInfoEdit passes an empty string. Whatever
     * the caller is told, a returned user info may also be written into LoginUserDbUtils in
     * onSuccess.
     */
    public void requestUserInfo(String userId, final RequestCallback<UserInfoRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestUserInfo() userId = " + userId);
        new UserInfoRequest(userId).load(null, new RequestCallback<UserInfoRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserInfoRsp> response, boolean toast, Object extra) {
                // handleResponse runs before the store update, so a caller reading
                // LoginUserDbUtils in its onSuccess still sees the values from before this
                // response.
                handleResponse(request, response, toast, extra, callback);
                // Response, data and the entity are each null-checked, so a result without a user
                // entity silently skips the store. The check ignores the response code, so a
                // non-200 result with an entity can still be written.
                if (response != null && response.getData() != null && response.getData().getUserInfoEntity() != null) {
                    UserInfoEntity entity = response.getData().getUserInfoEntity();
                    // only the logged-in user's own info is stored locally
                    if (TextUtils.isEmpty(entity.getUserId()) || LoginUserDbUtils.getInstance().isCurrentUser(entity.getUserId())) {
                        // Eight fields are written in one chained edit that ends in commit:
                        // portrait, name, id, gender, publish count, attention count, favorite
                        // count and the leader flag. Token, phone number and login time are left
                        // as they were. An entity that isCurrentUser rejects and that has a
                        // non-empty id writes nothing.
                        LoginUserDbUtils.getInstance().editLoginUser().setUserPortrait(entity.getUserPortrait()).setUserName(entity.getUserName())
                                .setUserId(entity.getUserId()).setUserGender(entity.getUserGender()).setPublishCount(entity.getPublishCount())
                                .setAttentionCount(entity.getAttentionCount()).setFavCount(entity.getFavCount()).setLeader(entity.isLeader()).commit();
                    }
                }
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * gid must be non-empty; requestBBSGroupDetails(null, cb) reports onFailure(1, 0,
     * "requestBBSGroupDetails() gid is null. ", null) and builds no request.
     */
    public void requestBBSGroupDetails(String gid, final RequestCallback<GroupDetailsRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSGroupDetails() gid = " + gid);
        if (TextUtils.isEmpty(gid)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSGroupDetails() gid is null. ", null);
            }
            return;
        }
        // The group details request carries only gid and no page, and its result comes back as
        // GroupDetailsRsp.
        new GroupDetailsRequest(gid).load(null, new RequestCallback<GroupDetailsRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<GroupDetailsRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * name, face and gender are not checked, so any of them may be null or empty. The adapter
     * starts the requestUserInfo("", null) refresh for any result that reaches onSuccess,
     * including null and non-200 results that handleResponse reported to the caller as onFailure.
     */
    public void requestUserInfoEdit(String name, String face, String gender, final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestUserInfoEdit() name = " + name + ",face = " + face + ",gender = " + gender);
        new UserInfoEditRequest(name, face, gender).load(null, new RequestCallback() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                // The caller hears the edit result before the refresh starts. The refresh passes a
                // null callback, so its outcome reaches no caller; it still reaches the global
                // interception and shows through what requestUserInfo writes to LoginUserDbUtils.
                handleResponse(request, response, toast, extra, callback);
                // refresh the stored user info after editing
                requestUserInfo("", null);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Fetches the group list with no arguments. There is no local check, cache or paging, so each
     * call goes to GroupListRequest afresh.
     */
    public void requestBBSGroupList(final RequestCallback<GroupListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSGroupList()");
        new GroupListRequest().load(null, new RequestCallback<GroupListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<GroupListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * phoneNumber and password must be non-empty. phoneNumber is final because the adapter reads
     * it when storing the login. The password goes only to UserLoginAccountSubmitRequest and is
     * neither logged nor stored here.
     */
    public void requestUserLoginAccountSubmit(final String phoneNumber, String password, final RequestCallback<UserLoginAccountSubmitRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestUserLoginAccountSubmit() phoneNumber = " + phoneNumber);
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password)) {
            new UserLoginAccountSubmitRequest(phoneNumber, password).load(null, new RequestCallback<UserLoginAccountSubmitRsp>() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult<UserLoginAccountSubmitRsp> response, boolean toast, Object extra) {
                    // The login data is stored before the caller's callback runs (its user info
                    // request needs the token) and regardless
                    // of the result code, as long as data is present. The token, the user id, this
                    // response's time as login time and the phone number the caller passed in are
                    // committed in one edit. Only the response and its data are null-checked at
                    // this point.
                    if (response != null && response.getData() != null) {
                        LoginUserInfoEntity entity = response.getData().getLoginUserInfoEntity();
                        LoginUserDbUtils.getInstance().editLoginUser().setToken(entity.getToken()).setUserId(entity.getUserInfo().getUserId())
                                .setLoginTime(response.getTime()).setPhoneNumber(phoneNumber).commit();
                    }
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Keeps a started login from also producing the rejection callback below.
            return;
        }
        if (callback != null) {
            // Reached when either field is null or empty; no login data is touched on this path.
            callback.onFailure(1, 0, "requestUserLoginAccountSubmit() phoneNumber or password is null.", null);
        }
    }

    /**
     * Fetches the list of groups offered for sending with no arguments. The result reaches the
     * caller as GroupSendGroupListRsp, and nothing is kept locally.
     */
    public void requestBBSGroupSendGroupList(final RequestCallback<GroupSendGroupListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSGroupSendGroupList()");
        new GroupSendGroupListRequest().load(null, new RequestCallback<GroupSendGroupListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<GroupSendGroupListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * phoneNumber and verifyCode must be non-empty. The request class is SmsLoginRequest, but the
     * result type is UserLoginSmsSubmitRsp. The log line records both the phone number and the
     * verification code.
     */
    public void requestUserLoginSmsSubmit(final String phoneNumber, String verifyCode, final RequestCallback<UserLoginSmsSubmitRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestUserLoginSmsSubmit() phoneNumber = " + phoneNumber + ", verifyCode = " + verifyCode);
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verifyCode)) {
            new SmsLoginRequest(phoneNumber, verifyCode).load(null, new RequestCallback<UserLoginSmsSubmitRsp>() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult<UserLoginSmsSubmitRsp> response, boolean toast, Object extra) {
                    // Stores the same fields as the account-password login: token, user id,
                    // response time and the caller's phone number. This happens before the callback
                    // and whatever the result code, once data is present.
                    if (response != null && response.getData() != null) {
                        LoginUserInfoEntity entity = response.getData().getLoginUserInfoEntity();
                        LoginUserDbUtils.getInstance().editLoginUser().setToken(entity.getToken()).setUserId(entity.getUserInfo().getUserId())
                                .setLoginTime(response.getTime()).setPhoneNumber(phoneNumber).commit();
                    }
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Ends the valid path so the rejection below runs only for missing input.
            return;
        }
        if (callback != null) {
            callback.onFailure(1, 0, "requestUserLoginSmsSubmit() phoneNumber or verifyCode is null.", null);
        }
    }

    /**
     * gid must be non-empty; page passes unchecked with PAGE_SIZE. For example, ("g1", 1, cb)
     * builds GroupThreadListRequest("g1", 1, 10), while ("", 1, cb) is rejected locally.
     */
    public void requestBBSGroupThreadList(String gid, int page, final RequestCallback<GroupThreadListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSGroupThreadList() gid = " + gid + ",page = " + page);
        if (TextUtils.isEmpty(gid)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSGroupThreadList() gid is null", null);
            }
            return;
        }
        new GroupThreadListRequest(gid, page, PAGE_SIZE).load(null, new RequestCallback<GroupThreadListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<GroupThreadListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Reads the push settings with no arguments. The result goes only to the caller, and no local
     * push setting is changed here.
     */
    public void requestUserSettingPushConfig(final RequestCallback<UserSettingPushConfigRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestUserSettingPushConfig()");
        new PushConfigRequest().load(null, new RequestCallback<UserSettingPushConfigRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserSettingPushConfigRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * id must be non-empty and type non-null. isLike is passed as given, so liking and unliking
     * share one path and one rejection message.
     */
    public void requestBBSLike(boolean isLike, LikeRequest.LikeableType type, String id, final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestBBSLike() isLike = " + isLike + ",type = " + type + ",id = " + id);
        if (!TextUtils.isEmpty(id) && type != null) {
            new LikeRequest(isLike, type, id).load(null, new RequestCallback() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Prevents a sent like request from also reaching the rejection below.
            return;
        }
        if (callback != null) {
            callback.onFailure(1, 0, "requestBBSLike() id or type is null.", null);
        }
    }

    /**
     * Submits the push switch as given for true or false, with no local check. Nothing here
     * records the new value locally; the caller learns the outcome through its raw callback.
     */
    public void requestUserSettingPushConfigSubmit(boolean openPush, final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestUserSettingPushConfigSubmit() openPush = " + openPush);
        new PushConfigSubmitRequest(openPush).load(null, new RequestCallback() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * pid must be non-empty; requestBBSPostDelete("", cb) ends in onFailure(1, 0,
     * "requestBBSPostDelete() pid is null.", null) without a request. The raw callback type is
     * used because there is no typed result.
     */
    public void requestBBSPostDelete(String pid, final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestBBSPostDelete() pid = " + pid);
        if (TextUtils.isEmpty(pid)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSPostDelete() pid is null.", null);
            }
            return;
        }
        new PostDeleteRequest(pid).load(null, new RequestCallback() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * qid must be non-empty. As with post deletion, a raw callback is used, and a null or "" id is
     * rejected before any request is built.
     */
    public void requestBBSQuestionDelete(String qid, final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestBBSQuestionDelete() qid = " + qid);
        if (TextUtils.isEmpty(qid)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSQuestionDelete() qid is null.", null);
            }
            return;
        }
        new QuestionDeleteRequest(qid).load(null, new RequestCallback() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * qid must be non-empty; otherwise onFailure(1, 0, "requestBBSQuestionDetails() qid is null",
     * null) is sent. A valid id builds QuestionDetailsRequest with no paging.
     */
    public void requestBBSQuestionDetails(String qid, final RequestCallback<QuestionDetailsRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSQuestionDetails() qid = " + qid);
        if (TextUtils.isEmpty(qid)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSQuestionDetails() qid is null", null);
            }
            return;
        }
        new QuestionDetailsRequest(qid).load(null, new RequestCallback<QuestionDetailsRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<QuestionDetailsRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Pages through questions with the caller's page and PAGE_SIZE. There is nothing to check, so
     * every outcome comes from the request layer.
     */
    public void requestBBSQuestionList(int page, final RequestCallback<QuestionListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSQuestionList() page = " + page);
        new QuestionListRequest(page, PAGE_SIZE).load(null, new RequestCallback<QuestionListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<QuestionListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Only qid is checked. orderType and page pass unchecked, so any int order value reaches
     * QuestionThreadListRequest, followed by page and PAGE_SIZE in that order.
     */
    public void requestBBSQuestionThreadList(String qid, int orderType, int page, final RequestCallback<QuestionThreadListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSQuestionThreadList() qid = " + qid + ",page = " + page + ",orderType = " + orderType);
        if (TextUtils.isEmpty(qid)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSQuestionThreadList() qid is null", null);
            }
            return;
        }
        new QuestionThreadListRequest(qid, orderType, page, PAGE_SIZE).load(null, new RequestCallback<QuestionThreadListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<QuestionThreadListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * type is a String here and must be non-empty; a null or "" type is rejected locally. page is
     * not checked and is sent with PAGE_SIZE.
     */
    public void requestBBSQuestionWithAnswerList(String type, int page, final RequestCallback<QuestionWithAnswerListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSQuestionWithAnswerList() type = " + type + ",page = " + page);
        if (TextUtils.isEmpty(type)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSQuestionWithAnswerList() type is null.", null);
            }
            return;
        }
        new QuestionWithAnswerListRequest(type, page, PAGE_SIZE).load(null, new RequestCallback<QuestionWithAnswerListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<QuestionWithAnswerListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * id must be non-empty, and reasonType and type must be non-null; reason is not checked, so a
     * null or empty free-text reason is sent as given. The failure message names all three checked
     * fields at once.
     */
    public void requestBBSReport(BbsReportRequest.ReportTarget type, String id, BbsReportRequest.ReportReason reasonType, String reason, final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestBBSReport() type = " + type + ",id = " + id + ",reasonType = " + reasonType + ",reason = " + reason);
        if (!TextUtils.isEmpty(id) && reasonType != null && type != null) {
            new BbsReportRequest(type, id, reasonType, reason).load(null, new RequestCallback() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Keeps a sent report from also triggering the rejection below.
            return;
        }
        if (callback != null) {
            callback.onFailure(1, 0, "requestBBSReport() id or reasonType or type is null.", null);
        }
    }

    /**
     * channelId must be non-empty; page passes unchecked with PAGE_SIZE. The result arrives typed
     * as ThreadChannelListRsp.
     */
    public void requestBBSThreadChannelList(String channelId, int page, final RequestCallback<ThreadChannelListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSThreadChannelList() channelId = " + channelId + ",page = " + page);
        if (TextUtils.isEmpty(channelId)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSThreadChannelList() channelId is null.", null);
            }
            return;
        }
        new BbsThreadChannelListRequest(channelId, page, PAGE_SIZE).load(null, new RequestCallback<ThreadChannelListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<ThreadChannelListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * tid must be non-empty; an empty id gives onFailure(1, 0, "requestBBSThreadDelete() tid is
     * null.", null). A valid id builds BbsThreadDeleteRequest with a raw callback.
     */
    public void requestBBSThreadDelete(String tid, final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestBBSThreadDelete() tid = " + tid);
        if (TextUtils.isEmpty(tid)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSThreadDelete() tid is null.", null);
            }
            return;
        }
        new BbsThreadDeleteRequest(tid).load(null, new RequestCallback() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * tid must be non-empty. The rejection message names qid, so a log search for this failure has
     * to use that text. A valid tid builds BbsThreadDetailsRequest.
     */
    public void requestBBSThreadDetails(String tid, final RequestCallback<ThreadDetailsRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSThreadDetails() tid = " + tid);
        if (TextUtils.isEmpty(tid)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSThreadDetails() qid is null", null);
            }
            return;
        }
        new BbsThreadDetailsRequest(tid).load(null, new RequestCallback<ThreadDetailsRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<ThreadDetailsRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * id must be non-empty and type non-null. isFavorite is passed as given, so adding and
     * removing a favorite share the same checks and the raw callback.
     */
    public void requestBBSThreadFavorite(boolean isFavorite, BbsThreadFavoriteRequest.FavoriteType type, String id, final RequestCallback callback) {
        LogController.logInfoWithTag(TAG, "requestBBSThreadFavorite() isFavorite = " + isFavorite + ",type = " + type + ",id =" + id);
        if (!TextUtils.isEmpty(id) && type != null) {
            new BbsThreadFavoriteRequest(isFavorite, type, id).load(null, new RequestCallback() {
                @Override
                public void onCompleted() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    if (callback != null) {
                        callback.onError(code, msg, extra);
                    }
                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult response, boolean toast, Object extra) {
                    handleResponse(request, response, toast, extra, callback);
                }

                @Override
                public void onFailure(int what, int requestCode, String msg, Object extra) {
                    if (callback != null) {
                        callback.onFailure(what, requestCode, msg, extra);
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
            // Ends the valid path so a sent favorite request does not also report a rejection.
            return;
        }
        if (callback != null) {
            callback.onFailure(1, 0, "requestBBSThreadFavorite() id or type is null.", null);
        }
    }

    /**
     * pid must be non-empty; otherwise onFailure(1, 0, "requestBBSThreadPostDetails() pid is
     * null", null) is sent and no request is built.
     */
    public void requestBBSThreadPostDetails(String pid, final RequestCallback<ThreadPostDetailsRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSThreadPostDetails() pid = " + pid);
        if (TextUtils.isEmpty(pid)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSThreadPostDetails() pid is null", null);
            }
            return;
        }
        new BbsThreadPostDetailsRequest(pid).load(null, new RequestCallback<ThreadPostDetailsRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<ThreadPostDetailsRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Only tid is checked. isShowAuthor, orderType and page pass unchecked, in that order, with
     * PAGE_SIZE to ThreadPostListRequest. For example, ("t", true, 0, 1, cb) sends page 1 of 10
     * items.
     */
    public void requestBBSThreadPostList(String tid, boolean isShowAuthor, int orderType, int page, final RequestCallback<ThreadPostListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSThreadPostList() tid = " + tid + ",isShowAuthor = " + isShowAuthor + ",page = " + page + ",orderType = " + orderType);
        if (TextUtils.isEmpty(tid)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSThreadPostList() tid is null", null);
            }
            return;
        }
        new ThreadPostListRequest(tid, isShowAuthor, orderType, page, PAGE_SIZE).load(null, new RequestCallback<ThreadPostListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<ThreadPostListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * pid must be non-empty; page passes unchecked with PAGE_SIZE. Replies under one post arrive
     * as ThreadPostReplyListRsp.
     */
    public void requestBBSThreadPostReplyList(String pid, int page, final RequestCallback<ThreadPostReplyListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSThreadPostReplyList() pid = " + pid + ",page = " + page);
        if (TextUtils.isEmpty(pid)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSThreadPostReplyList() pid is null", null);
            }
            return;
        }
        new ThreadPostReplyListRequest(pid, page, PAGE_SIZE).load(null, new RequestCallback<ThreadPostReplyListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<ThreadPostReplyListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Pages through recommended threads with page and PAGE_SIZE. There is no argument to validate,
     * so every failure comes from the request layer or handleResponse.
     */
    public void requestBBSThreadRecommendList(int page, final RequestCallback<ThreadRecommendListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSThreadRecommendList() page = " + page);
        new ThreadRecommendListRequest(page, PAGE_SIZE).load(null, new RequestCallback<ThreadRecommendListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<ThreadRecommendListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Only groupIds is checked; type is passed as given even when null or empty, though the
     * rejection message names both. No PAGE_SIZE is sent, so ThreadRecommendSendResultListRequest
     * gets groupIds, type and page alone.
     */
    public void requestBBSThreadRecommendSendResultList(String groupIds, String type, int page, final RequestCallback<ThreadRecommendSendResultListRsp> callback) {
        LogController.logInfoWithTag(TAG, "requestBBSThreadRecommendSendResultList() ");
        if (TextUtils.isEmpty(groupIds)) {
            if (callback != null) {
                callback.onFailure(1, 0, "requestBBSThreadRecommendSendResultList() groupIds or type is null.", null);
            }
            return;
        }
        new ThreadRecommendSendResultListRequest(groupIds, type, page).load(null, new RequestCallback<ThreadRecommendSendResultListRsp>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (callback != null) {
                    callback.onError(code, msg, extra);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<ThreadRecommendSendResultListRsp> response, boolean toast, Object extra) {
                handleResponse(request, response, toast, extra, callback);
            }

            @Override
            public void onFailure(int what, int requestCode, String msg, Object extra) {
                if (callback != null) {
                    callback.onFailure(what, requestCode, msg, extra);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Events a caller can receive. Through this class, onSuccess carries only results with code
     * 200. onFailure's what is 1 for local rejections and null results, with requestCode 0, and
     * 200 for a result with any other code, with that code as requestCode. onCompleted and onError are
     * passed through unchanged from the request layer.
     */
    public interface RequestCallback<T> {
        /**
         * Only forwarded from the request layer; nothing in this class calls it on its own. A call
         * rejected by an argument check therefore gets onFailure but no onCompleted.
         */
        void onCompleted();

        /**
         * The caller sees onError only when the request layer raises it; handleResponse and the
         * argument checks report problems through onFailure instead.
         */
        void onError(int code, String msg, Object extra);

        /**
         * toast and extra come from the request layer and reach the caller unchanged through
         * handleResponse. response is the same object the adapter received, with code 200.
         */
        void onSuccess(ApiRequest request, ApiResult<T> response, boolean toast, Object extra);

        /**
         * Called from this class in three ways: an argument check fails, a result is null, or a
         * result has a code other than 200. It is also called when the request layer reports a
         * failure of its own.
         */
        void onFailure(int what, int requestCode, String msg, Object extra);

        /**
         * Forwarded from the request layer only. A caller showing progress on onStart sees nothing
         * for calls rejected locally.
         */
        void onStart();
    }
}
