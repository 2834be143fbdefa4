/*
 * Uploads local image files as multipart parts together with an image type and relays the response
 * events to a caller's RequestCallback. The constructor fixes the URL, builds an ApiRequest
 * carrying imageType as an extra, and turns every existing local file among the given images into
 * a form-data part. Each load creates a fresh Call whose createCall passes the URL, params, extras
 * and the shared parts list to ApiService.uploadImage. Call's getScheduler wraps a Callback in an
 * HttpSubscriber, and that Callback logs each event and forwards it to the caller when one was
 * given.
 */
package com.gallezo.youguo.request.common;

import android.content.Context;
import android.text.TextUtils;

import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiCode;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.api.ResultLoader;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.common.CommonUploadImageRsp;
import com.gallezo.youguo.net.HttpCallback;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.okhttp.HttpSubscriber;
import com.gallezo.youguo.util.LogController;

import rx.Observable;
import rx.Subscriber;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonUploadImageRequest extends ResultLoader<CommonUploadImageRsp> {

    String tag = "CommonUploadImageRequest";
    ApiRequest request = null;

    final String url;

    private final String imageTypeKey = "imageType";

    private final String imageFileKey = "imageFileArray";
    /**
     * Filled once in the constructor and then reused unchanged by every load of this instance.
     */
    List<MultipartBody.Part> parts = new ArrayList<>();
    private ApiCode type = ApiCode.COMMON_UPLOAD_IMAGE;

    /**
     * Images must be non-null, since its size is read directly; null entries inside it are
     * skipped.
     */
    public CommonUploadImageRequest(int imageType, ArrayList<ImageEntity> Images) {
        url = HostManager.Companion.getApiHostString() + "/yg-api-gateway/api/yg-api/api/upload/image";
        request = buildRequest(imageType);
        // one multipart file part per existing local image; known image types get an image/* media type
        for(int i = 0; i < Images.size(); i++) {
            if (Images.get(i) != null) {
                String mImage = Images.get(i).getLocalPath();
                File file = new File(mImage);
                // Missing paths and directories are dropped without notice, so parts may end up
                // empty and the upload still goes out with only imageType.
                if (file.exists() && file.isFile()) {
                    String fileSuffix = "";
                    // The suffix is the text after the last dot, lower-cased: "IMG.01.JPG" gives
                    // "jpg", while "noext" and "trailing." give an empty suffix.
                    if (file.getName().contains(".") && !file.getName().endsWith(".")) {
                        fileSuffix = file.getName().substring(file.getName().lastIndexOf(".") + 1)
                                .toLowerCase();
                    }
                    RequestBody requestBody = null;
                    // Only jpeg, jpg, png and gif become image/<suffix>, so "photo.PNG" is sent as
                    // image/png and "scan.heic" as application/octet-stream.
                    if (!TextUtils.isEmpty(fileSuffix) && (fileSuffix.equalsIgnoreCase("jpeg")
                            || fileSuffix.equalsIgnoreCase("jpg")
                            || fileSuffix.equalsIgnoreCase("png")
                            || fileSuffix.equalsIgnoreCase("gif"))) {
                        requestBody = RequestBody.create(MediaType.parse("image/" + fileSuffix), file);
                    } else {
                        requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                    }
                    // Every part uses the same form field name, imageFileArray, with the file's
                    // own name as its filename.
                    MultipartBody.Part part =
                            MultipartBody.Part.createFormData(imageFileKey, file.getName(), requestBody);
                    parts.add(part);
                }

            }
        }
    }

    private ApiRequest buildRequest(int imageType) {
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(type);
        // The image type travels as an extra, separate from the file parts that go in the
        // multipart body.
        builder.putExtra(imageTypeKey, imageType);
        return builder.build();
    }

    @Override
    public void load(Context context, final RequestManager.RequestCallback<CommonUploadImageRsp> callback) {
        new Call(callback).subscribe();
    }

    class Call extends HttpTransformer {

        final RequestManager.RequestCallback<CommonUploadImageRsp> callback;

        Call(RequestManager.RequestCallback<CommonUploadImageRsp> callback) {
            this.callback = callback;
        }

        @Override
        public Observable createCall(ApiService apiService) {
            // The parts list built in the constructor is passed as-is, so a second load sends the
            // same files again.
            return apiService.uploadImage(url, request.getParams(), request.getExtras(),parts);
        }

        @Override
        public Subscriber getScheduler() {
            return new HttpSubscriber<>(new Callback(this));
        }

        class Callback implements HttpCallback<ApiResult<CommonUploadImageRsp>> {

            final Call call;

            Callback(Call call) {
                this.call = call;
            }

            @Override
            public void onSuccess(ApiResult<CommonUploadImageRsp> result) {
                LogController.logInfoWithTag(tag, "requestData() onSuccess() result = " + result);
                if(callback != null) {
                    callback.onSuccess(request, result, false, null);
                }
            }

            @Override
            public void onCompleted() {
                LogController.logInfoWithTag(tag, "requestData() onCompleted()");
                if(callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(int code, int type, String message) {
                // The int type parameter shadows the outer ApiCode field; onFailure receives the
                // error's own type.
                LogController.logInfoWithTag(tag, "requestData() onError() message = " + message);
                if(callback != null) {
                    callback.onFailure(code, type, message, null);
                }
            }

            @Override
            public void onStart() {
                LogController.logInfoWithTag(tag, "requestData() onStart()");
                if(callback != null) {
                    callback.onStart();
                }
            }
        }
    }
}
