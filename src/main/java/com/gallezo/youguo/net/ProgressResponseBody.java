package com.gallezo.youguo.net;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.gallezo.youguo.download.ProgressListener;

import java.io.IOException;

/**
 * 自定义 ResponseBody
 */
public class ProgressResponseBody extends ResponseBody {

  private final ResponseBody body;
  private final ProgressListener          listener;
  private       BufferedSource bufferedSource;

  public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
    this.body = responseBody;
    this.listener = listener;
  }

  private Source wrapSource(Source source) {
    return new ForwardingSource(source) {
      /**
       * due to read's return
       * count:returns the total number of bytes read into the buffer,
       * or -1 if there is no more data because the end of the stream has been reached.
       */
      long totalBytesRead = 0L;

      @Override public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        totalBytesRead += (bytesRead != -1) ? bytesRead : 0;
        if (listener != null) {
          listener.onProgress(totalBytesRead, contentLength(), bytesRead == -1);
        }
        return bytesRead;
      }
    };
  }

  @Override
  public long contentLength() {
    return body != null ? body.contentLength() : 0;
  }

  @Override
  public MediaType contentType() {
    return body != null ? body.contentType() : null;
  }

  @Override
  public BufferedSource source() {
    if (bufferedSource == null) {
      bufferedSource = Okio.buffer(wrapSource(body.source()));
    }
    return bufferedSource;
  }
}
