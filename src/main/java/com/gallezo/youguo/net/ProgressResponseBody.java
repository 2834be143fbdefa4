package com.gallezo.youguo.net;

import e.f0;
import e.x;

import f.c_2;
import f.e_2;
import f.i_2;
import f.p;
import f.y;

import com.gallezo.youguo.download.ProgressListener;

import java.io.IOException;

/**
 * 自定义 ResponseBody
 */
public class ProgressResponseBody extends f0 {

  private final f0 body;
  private final ProgressListener          listener;
  private       e_2 bufferedSource;

  public ProgressResponseBody(f0 responseBody, ProgressListener listener) {
    this.body = responseBody;
    this.listener = listener;
  }

  private y wrapSource(y source) {
    return new i_2(source) {
      /**
       * due to read's return
       * count:returns the total number of bytes read into the buffer,
       * or -1 if there is no more data because the end of the stream has been reached.
       */
      long totalBytesRead = 0L;

      @Override public long b(c_2 sink, long byteCount) throws IOException {
        long bytesRead = super.b(sink, byteCount);
        totalBytesRead += (bytesRead != -1) ? bytesRead : 0;
        if (listener != null) {
          listener.onProgress(totalBytesRead, W(), bytesRead == -1);
        }
        return bytesRead;
      }
    };
  }

  @Override
  public long W() {
    return body != null ? body.W() : 0;
  }

  @Override
  public x X() {
    return body != null ? body.X() : null;
  }

  @Override
  public e_2 r0() {
    if (bufferedSource == null) {
      bufferedSource = p.d(wrapSource(body.r0()));
    }
    return bufferedSource;
  }
}
