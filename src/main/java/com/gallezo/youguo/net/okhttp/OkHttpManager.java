/*
 * Process-wide singleton that owns one OkHttpClient and the Retrofit ApiService built on it, and
 * runs two kinds of work: Rx API calls described by an HttpTransformer, and file downloads.
 * subscribe builds the Observable, runs it on the IO scheduler and delivers it on the Android main
 * thread through the transformer's map step and Subscriber. download clones the client with a
 * progress interceptor, enqueues the request and writes the body to disk on the OkHttp thread. It
 * reports progress, success and failure to the DownloadCallback by posting Messages to one
 * Handler, so every callback method runs on that Handler's thread.
 */
package com.gallezo.youguo.net.okhttp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.api.ApiService;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.NetConstants;
import com.gallezo.youguo.net.ProgressResponseBody;
import com.gallezo.youguo.download.DownloadCallback;
import com.gallezo.youguo.download.ProgressListener;
import com.gallezo.youguo.network.interceptor.CacheControlInterceptor;
import com.gallezo.youguo.net.interceptor.LoggingInterceptor;
import com.gallezo.youguo.network.interceptor.SignInterceptor;
import com.gallezo.youguo.network.converter.GsonConverterFactory;
import com.gallezo.youguo.util.LogController;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class OkHttpManager {
  /**
   * Both fields are set together by initClient, which runs from the constructor.
   */
  private       ApiService apiService        = null;
  private       OkHttpClient okHttpClient         = null;
  private final TrustManager[]                         trustManagers        = new TrustManager[]{new X509TrustManager() {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  }};
  private static final String                           TAG                  = "YGOkHttpClient";
  /**
   * Message codes 0, 1 and 2, dispatched in handleMessage. The KEY_ constants below name the
   * Bundle entries each message carries.
   */
  private static final int                              MSG_PROGRESS         = 0x00;
  private static final int                              MSG_FAILED           = MSG_PROGRESS + 1;
  private static final int                              MSG_SUCCESS          = MSG_FAILED + 1;
  private static final String                           KEY_URL              = "url";
  private static final String                           KEY_MSG              = "msg";
  private static final String                           KEY_FILE_PATH        = "filePath";
  private static final String                           KEY_CURRENT          = "current";
  private static final String                           KEY_TOTAL            = "total";
  private static final String                           KEY_IS_FINISHED      = "isFinished";
  /**
   * Created without a Looper argument, so it binds to the Looper of the thread running the
   * constructor, which is the first caller of getInstance. All DownloadCallback methods run on
   * that thread.
   */
  private              Handler                          handler              = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_PROGRESS:
          // Every case checks the callback type and the Bundle before casting. The Bundle getters
          // fall back to an empty string, 0 or false when a key is missing.
          if (msg.obj != null && msg.obj instanceof DownloadCallback && msg.getData() != null) {
            DownloadCallback callback = (DownloadCallback) msg.obj;
            Bundle data = msg.getData();
            callback.onProgress(data.getString(KEY_URL, ""), data.getLong(KEY_CURRENT, 0), data.getLong(KEY_TOTAL, 0), data.getBoolean(KEY_IS_FINISHED, false));
          }
          break;

        case MSG_FAILED:
          if (msg.obj != null && msg.obj instanceof DownloadCallback && msg.getData() != null) {
            DownloadCallback callback = (DownloadCallback) msg.obj;
            Bundle data = msg.getData();
            // A failure reaches the callback through onStart, with the URL first and the error
            // text as the second argument.
            callback.onStart(data.getString(KEY_URL, ""), data.getString(KEY_MSG, ""));
          }
          break;

        case MSG_SUCCESS:
          if (msg.obj != null && msg.obj instanceof DownloadCallback && msg.getData() != null) {
            DownloadCallback callback = (DownloadCallback) msg.obj;
            Bundle data = msg.getData();
            // If the success message carries no path, this becomes File("").
            File file = new File(data.getString(KEY_FILE_PATH, ""));
            try {
              callback.onFinish(data.getString(KEY_URL, ""), file);
            } catch (IOException e) {
              // An IOException thrown by the callback's own onFinish goes back to the same
              // callback as a failure. It carries the exception's message, or a fixed save-failed
              // text when that message is null.
              callback.onStart(data.getString(KEY_URL, ""), e.getMessage() != null ? e.getMessage() : " 文件保存失败");
            }
          }
          break;

        default:
          super.handleMessage(msg);
          break;
      }
    }
  };
  /**
   * volatile makes the double-checked locking in getInstance publish only a fully constructed
   * instance.
   */
  private volatile static OkHttpManager                 instance             = null;

  private OkHttpManager() {
    initClient();
  }

  public static OkHttpManager getInstance() {
    // The outer check skips the lock once the instance exists. The inner check stops two threads
    // that both saw null from each creating an instance.
    if (instance == null) {
      synchronized (OkHttpManager.class) {
        if (instance == null) {
          instance = new OkHttpManager();
        }
      }
    }
    return instance;
  }

  /**
   * Application interceptors run in the order they are added, so logging sees the request as
   * SignInterceptor passed it on. CacheControlInterceptor is a network interceptor, so it runs
   * only for requests that reach the network, not for responses served from the cache.
   */
  private void initClient() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.connectTimeout(NetConstants.TIMEOUT_CONNECT, TimeUnit.SECONDS);
    builder.writeTimeout(NetConstants.TIMEOUT_WRITE, TimeUnit.SECONDS);
    builder.readTimeout(NetConstants.TIMEOUT_READ, TimeUnit.SECONDS);
    builder.retryOnConnectionFailure(true);
    // 添加自定义签名
    builder.addInterceptor(new SignInterceptor());

    //开启缓存
    File cacheDir = new File(YGApplication.getInstance().getExternalCacheDir(), "responses");
    // Response cache of 10,485,760 bytes, kept in a "responses" folder under the app's external
    // cache directory.
    okhttp3.Cache cache = new okhttp3.Cache(cacheDir, 10*1024*1024);//10M
    builder.cache(cache);
    builder.addNetworkInterceptor(new CacheControlInterceptor());

    // 添加网络日志记录
    LoggingInterceptor loggingInterceptor = new LoggingInterceptor();
    loggingInterceptor.setLevel(LoggingInterceptor.Level.BODY);
    builder.addInterceptor(loggingInterceptor);
    okHttpClient = builder.build();

    // Retrofit uses this same client, so API calls share its cache, timeouts and interceptors.
    // Gson converts the bodies, and the RxJava adapter lets ApiService methods return Observables.
    apiService = new Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl("https://test.api.example")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(ApiService.class);

  }

  /**
   * Streams the body to destFileDir + "/" + destFileName in 2048-byte reads; for example,
   * directory "d" and name "f.apk" give "d/f.apk". It creates the directory if needed and
   * overwrites any existing file. Both streams are closed in finally with close errors ignored,
   * while a read or write error propagates to the caller.
   */
  private File saveFile(String destFileDir, String destFileName, Response response) throws IOException {
    LogController.logInfoWithTag(TAG, "saveFile() destFileDir = " + destFileDir + "， destFileName = " + destFileName);
    String filePath = destFileDir + "/" + destFileName;
    LogController.logInfoWithTag(TAG, "saveFile() filePath = " + filePath);
    InputStream is = null;
    byte[] buf = new byte[2048];
    int len = 0;
    FileOutputStream fos = null;
    try {
      is = response.body().byteStream();
      File file2Dir = new File(destFileDir);
      if (!file2Dir.exists()) {
        file2Dir.mkdirs();
      }
      File file = new File(filePath);
      fos = new FileOutputStream(file);
      while ((len = is.read(buf)) != -1) {
        fos.write(buf, 0, len);
      }
      fos.flush();
      return file;
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (IOException e) {

      }
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
      }
    }
  }

  /**
   * Because map and subscribe come after observeOn, the transformer's map step and all Subscriber
   * callbacks run on the main thread, while createCall's Observable does its work on the IO
   * scheduler.
   */
  public void subscribe(HttpTransformer transformer) {
    transformer.createCall(apiService)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .map(transformer)
            .subscribe(transformer.getScheduler());
  }

  /**
   * If the url, directory or file name is null or empty, the method returns after only a warning
   * log, and the callback is never invoked.
   */
  public void download(final String url, final String destFileDir, final String destFileName, final DownloadCallback callback) {
    LogController.logInfoWithTag(TAG, "download() url = " + url + ",destFileDir = " + destFileDir + ", destFileName = " + destFileName);
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(destFileDir) || TextUtils.isEmpty(destFileName)) {
      LogController.warnWithTag(TAG, "download() failed, params is invalid.");
      return;
    }
    //新建一个请求
    Request request = new Request.Builder()
            .url(url)
            .build();
    // The constructor always calls initClient, so this only matters if the client field is null.
    if (okHttpClient == null) {
      initClient();
    }
    // newBuilder yields a client that shares the connection pool, cache and existing interceptors
    // with the main client. The extra interceptor, added last, wraps each response body so that
    // reading it reports progress.
    okHttpClient.newBuilder().addInterceptor(new Interceptor() {
      @Override
      public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressListener() {
          @Override
          public void onProgress(long currentBytes, long totalBytes, boolean isFinished) {
            LogController.logInfoWithTag(TAG, "onProgress() currentBytes " + currentBytes + " ，totalBytes =  " + totalBytes + "， isFinished = " + isFinished);
            if (callback != null) {
              // Each event gets a fresh Message that carries the callback in obj and the values in
              // a Bundle, which is how they cross to the Handler's thread.
              Message message = new Message();
              message.what = MSG_PROGRESS;
              message.obj = callback;
              Bundle bundle = new Bundle();
              bundle.putString(KEY_URL, url);
              bundle.putLong(KEY_CURRENT, currentBytes);
              bundle.putLong(KEY_TOTAL, totalBytes);
              bundle.putBoolean(KEY_IS_FINISHED, isFinished);
              message.setData(bundle);
              handler.sendMessage(message);
            }
          }
        })).build();
      }
    }).build().newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(okhttp3.Call call, IOException e) {
        LogController.logInfoWithTag(TAG, "download() " + url + " failed, " + e);
        if (callback != null) {
          Message message = new Message();
          message.what = MSG_FAILED;
          message.obj = callback;
          Bundle bundle = new Bundle();
          bundle.putString(KEY_URL, url);
          bundle.putString(KEY_MSG, e != null && e.getMessage() != null ? e.getMessage() : " no error msg");
          message.setData(bundle);
          handler.sendMessage(message);
        }
      }

      @Override
      public void onResponse(okhttp3.Call call, Response response) throws IOException {
        LogController.warnWithTag(TAG, "YGOkHttpClient onSucceed() thread " + Thread.currentThread().getName());
        try {
          // A status outside 200..299 closes the body and is thrown as an IOException, for example
          // "download failed, code = 404". It then lands in the same catch as write errors and is
          // reported as a failure.
          if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("download failed, code = " + response.code());
          }
          // Blocks this OkHttp thread until the whole file is written; the progress messages are
          // posted during this call.
          File file = saveFile(destFileDir, destFileName, response);
          if (callback != null) {
            Message message = new Message();
            message.what = MSG_SUCCESS;
            message.obj = callback;
            Bundle bundle = new Bundle();
            bundle.putString(KEY_URL, url);
            bundle.putString(KEY_FILE_PATH, file != null ? file.getPath() : "");
            message.setData(bundle);
            handler.sendMessage(message);
          }
        } catch (IOException e) {
          if (callback != null) {
            Message message = new Message();
            message.what = MSG_FAILED;
            message.obj = callback;
            Bundle bundle = new Bundle();
            bundle.putString(KEY_URL, url);
            bundle.putString(KEY_MSG, e.getMessage() != null ? e.getMessage() : " no details error msg");
            message.setData(bundle);
            handler.sendMessage(message);
          }
        }
      }
    });
  }
}
