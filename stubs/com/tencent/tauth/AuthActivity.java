// Stand-in for the QQ Connect SDK (not served), a plain stand-in that lets the code run: the SDK's auth screen;
// its presence tells the app the QQ SDK is bundled (SdkPresence). QQ never calls back here, so it only closes.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
