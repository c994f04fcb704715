/*
 * Activity started with a "data" string extra. It hands that string to the notification handler
 * under the InKe type code and then closes, or closes at once when the extra is missing or empty.
 */
package com.wellara.luban.comm.push.platform.inke;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.wellara.luban.comm.push.handler.notification.NotificationHandler;

public class InkePushDispatcher extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Called before any content is added to the window, as requestFeature requires.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    final String data = getIntent().getStringExtra("data");
    if (TextUtils.isEmpty(data)) {
      finish();
      return;
    }

    Handler handler = new Handler();
    // Posted to the main looper, so handling runs after onCreate returns; finish follows the
    // handling inside the same runnable.
    handler.post(new Runnable() {
      @Override
      public void run() {
        NotificationHandler.handle(InkePushDispatcher.this, InKePushLoader.PUSH_TYPE_INKE, data);
        finish();
      }
    });
  }
}
