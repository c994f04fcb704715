/*
 * Routes each incoming JSON push message either to a system notification or to the pass-through
 * handler. A message without a "body" object is passed through whole. When the app is in the
 * background and the body carries aps.alert, the alert fields and the payload are copied into an
 * InkePushModel, its channel is checked and a notification is shown. Otherwise the body's
 * "payload" string is passed on, or the whole message when the payload is empty.
 */
package com.wellara.luban.comm.push.platform.inke;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.luban.comm.conn.push.PushMsgObserver;
import com.wellara.luban.comm.push.handler.passthrough.PassThroughHandler;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.utils.PushUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class InKePushLoader implements PushMsgObserver {

  private static final String TAG = "InKePushLoader";


  /**
   * Type code handed to the handlers to mark messages from this source; InkePushDispatcher reuses
   * it.
   */
  public static final int PUSH_TYPE_INKE = 6;


  private final Context context;
  /**
   * Counter for notification ids, starting at 0 for each loader instance; getAndIncrement keeps
   * ids distinct if onNewMsg runs on several threads.
   */
  private final AtomicInteger idGenerator = new AtomicInteger(0);

  public InKePushLoader(Context context) {
    PushLog.i(TAG, "初始化");
    this.context = context;
  }

  @Override
  public void onNewMsg(JSONObject msg) {
    if (msg == null) {
      return;
    }
    // optJSONObject returns null when "body" is missing or is not an object, so a body sent as a
    // string also goes to pass-through.
    JSONObject bodyObj = msg.optJSONObject("body");
    if (bodyObj == null) {
      PassThroughHandler.handle(context, PUSH_TYPE_INKE, msg.toString());
      return;
    }

    // Notifications are built only in the background; a foreground app gets the payload through
    // pass-through even when an alert is present.
    if (PushUtils.isAppInBackground(context)) {
      JSONObject aps = bodyObj.optJSONObject("aps");
      JSONObject alert = null;
      if (aps != null) {
        alert = aps.optJSONObject("alert");
      }

      // optString yields an empty string for a missing "payload", which the isEmpty check relies
      // on.
      String pushPayload = bodyObj.optString("payload");
      if (alert != null) {
        int id = idGenerator.getAndIncrement();
        // agg_type is read from the top-level message, not from the body.
        String notifyId = msg.optString("agg_type");
        String pushType = bodyObj.optString("channel_id");
        String pushTitle = alert.optString("title");
        String pushDesc = alert.optString("body");
        String pushImage = alert.optString("image");
        String pushSmallImage = alert.optString("small_image_url");
        InkePushModel model = new InkePushModel(id);
        model.setAggType(notifyId);
        model.setTitle(pushTitle);
        model.setContent(pushDesc);
        model.setChannelId(pushType);
        model.setImage(pushImage);
        model.setSmallImageUrl(pushSmallImage);
        model.setJson(pushPayload);
        // The raw message text is passed along with the channel id, and the check runs before the
        // notification is shown.
        PushUtils.ensureChannelValid(context, model.getChannelId(), msg.toString());
        PushUtils.showNotification(context, model);
      } else {
        if (TextUtils.isEmpty(pushPayload)) {
          PassThroughHandler.handle(context, PUSH_TYPE_INKE, msg.toString());
        } else {
          PassThroughHandler.handle(context, PUSH_TYPE_INKE, pushPayload);
        }
      }
      // Without this return, a background message would also fall into the foreground handling
      // below.
      return;
    }

    String pushPayload = bodyObj.optString("payload");
    // An empty payload forwards the full message text, e.g. {"body":{}} in the foreground is
    // passed through whole.
    if (TextUtils.isEmpty(pushPayload)) {
      PassThroughHandler.handle(context, PUSH_TYPE_INKE, msg.toString());
    } else {
      PassThroughHandler.handle(context, PUSH_TYPE_INKE, pushPayload);
    }
  }
}
