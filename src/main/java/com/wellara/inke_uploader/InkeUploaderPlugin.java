/*
 * Bridges a Flutter method channel to the IKUploadManager file uploader and streams upload
 * progress back over a separate event channel. Dart calls "init" with a token URL to configure the
 * shared manager, then "upload" to send a file. Each upload runs on an IO pool thread, and its
 * Result is answered from the upload listener's success or failure callback. Progress events are
 * tagged with the caller's listenerId, so Dart can tell concurrent uploads apart on the single
 * event stream.
 */
package com.wellara.inke_uploader;

import android.content.Context;
import android.os.Build;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.file.upload.manager.IKUploadManager;
import com.quavatro.ingkee.file.upload.manager.UploadListenerV2;
import com.quavatro.ingkee.json.Jsons;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class InkeUploaderPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  private MethodChannel mMethodChannel;
  private EventChannel mEventChannel;
  /**
   * Holds a value only while the Dart side is listening on the event channel; while it is null,
   * progress updates are silently dropped.
   */
  private EventChannel.EventSink mEventSink;
  private Context mApplicationContext;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    mApplicationContext = flutterPluginBinding.getApplicationContext();
    mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_uploader");
    mEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(),"inke_uploader_event");
    mMethodChannel.setMethodCallHandler(this);
    mEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink events) {
        mEventSink = events;
      }

      @Override
      public void onCancel(Object arguments) {
        mEventSink = null;
      }
    });
  }

  @Override
  public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("init")) {
      if (call.arguments != null) {
        String tokenUrl = call.argument("tokenUrl");
        if (tokenUrl == null) {
          // Errors from this plugin use code "-1", while upload failures pass through the
          // manager's own numeric code.
          result.error(String.valueOf(-1), "tokenUrl can not be null!", "tokenUrl can not be null!");
          return;
        }
        // The wrapper is built from the token URL alone; "init" ignores every other argument.
        UploadConfigWrapper uploadConfigWrapper = new UploadConfigWrapper(tokenUrl);
        IKUploadManager.getInstance().init(uploadConfigWrapper);
        result.success(true);
      } else {
        result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
      }

    } else if (call.method.equals("upload")) {
      // Runs off the platform thread so the upload call does not block the caller; the Result is
      // completed later from listener callbacks.
      ThreadPools.IO_THREAD_POOL.get().submit(new Runnable() {
        @Override
        public void run() {
          httpUpload(call, result);
        }
      });
    }  else {
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    mMethodChannel.setMethodCallHandler(null);
    mEventChannel.setStreamHandler(null);
    mMethodChannel = null;
    mEventChannel = null;
    mApplicationContext = null;
  }

  private void httpUpload(MethodCall call,  final MethodChannel.Result result) {
    Map<String, String> params = call.argument("queryParams");
    Map headers = call.argument("headers");
    String uploadType = call.argument("type");
    String filePath = call.argument("filePath");
    String urlPath = call.argument("opt");
    // Declared final so the anonymous listener can capture it for progress events.
    final String listenerId = call.argument("listenerId");

    IKUploadManager.getInstance().uploadResourceWithTypeAndOpt(uploadType, filePath, urlPath, new UploadListenerV2() {
      @Override
      public void onStart() {
        // nothing to do
      }

      @Override
      public void onProgress(long total, long progress) {
        notifyProgress(listenerId, total, progress);
      }

      @Override
      public void onSuccess(String filePath, String fileId, Headers headers) {
        // Replies with the path the manager reports, not the returned file id.
        result.success(filePath);
      }

      @Override
      public void onFailure(int code, String message) {
        result.error(String.valueOf(code), message, message);
      }
    });
  }

  private void notifyProgress(String listenerId, long total, long progress) {
    if (mEventSink != null) {
      Map<String, Object> callbackData = new HashMap();
      callbackData.put("eventName", "progressCallback");
      // A missing id is sent as an empty string, so the map always carries the key.
      callbackData.put("listenerId", listenerId == null ? "" : listenerId);
      // Sends a fraction from 0 to 1, for example 250 of 1000 bytes gives 0.25; a zero total
      // reports 1.0 instead of dividing by zero.
      callbackData.put("progress", total == 0 ? 1.0 : progress * 1.0 / total);
      String json = Jsons.toJson(callbackData);
      // Falls back to an empty string when JSON conversion yields null.
      mEventSink.success(json != null ? json : "");
    }
  }
}
