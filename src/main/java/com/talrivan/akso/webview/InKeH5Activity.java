/*
 * Shows a web page in a full-screen WebView screen, started through openLink with a serialized
 * InKeH5ActivityParams stored under "WEBKIT_PARAMS". onCreate reads the params, styles the status
 * bar, registers with EventBus and inflates the layout. It then has initView bind the views before
 * setData installs the WebView clients and loads the URL, so that order must hold. URLs with the
 * two payment app schemes are sent to external apps, and the payment host is loaded with a Referer
 * header. EventBus events let other code load a URL, run JavaScript or close the page; finish
 * destroys the WebView and onDestroy disposes the chrome client and unregisters.
 */
package com.talrivan.akso.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrivan.akso.R;
import com.talrivan.akso.utils.AthenaConfig;
import com.talrivan.akso.webview.model.EvaluateJavascriptEvent;
import com.talrivan.akso.webview.model.FinishEvent;
import com.talrivan.akso.webview.model.InKeH5ActivityParams;
import com.talrivan.akso.webview.model.PayStatusEvent;
import com.quavatro.ingkee.base.utils.GlobalContext;
import com.quavatro.ingkee.base.utils.android.AndroidUnit;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.base.utils.text.StringUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
import static android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

public class InKeH5Activity extends Activity implements View.OnClickListener {

    public static final String TAG = InKeH5Activity.class.getSimpleName();

    /**
     * Bound in initView and set to null by clearWebView during finish, which is why the click,
     * back and event handlers check it for null.
     */
    public InKeWebView webView;
    /**
     * Created once in setData; if it is already set, setData installs the existing instance again.
     */
    public WebViewClient webViewClient;
    /**
     * Receives forwarded activity and permission results; a new instance is made on every setData
     * call and it is disposed in onDestroy.
     */
    public FlutterWebWebChromeClient webWebChromeClient;
    public TextView txt_title;

    public ImageButton back, rightBtn;
    public TextView right_txt;

    /**
     * Set in onPause and consumed in onResume, so the refresh call runs only after a pause and not
     * on the first resume.
     */
    public boolean needToFresh;

    /**
     * Assigned by both extractParams and setData from the same intent extra.
     */
    public InKeH5ActivityParams mParams;
    public boolean needShowTitleBar;
    /**
     * Set only by FinishEvent; it makes finish skip the slide-out exit animation.
     */
    public boolean finishByCode;
    /**
     * When true, the status bar is white with dark icons; when false, the content is laid out
     * behind transparent system bars.
     */
    public boolean fitSystemUI;

    /**
     * Error view: tapping it reloads the current page, and setData hides it before loading.
     */
    public View loading_nocontent;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the framework handle the result first, then passes every result to the chrome
        // client; before setData runs, the client is null and the call is skipped.
        super.onActivityResult(requestCode, resultCode, data);
        if (webWebChromeClient != null){
            webWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true only when the URL starts with one of the two app schemes and the VIEW intent
     * starts. Any exception is swallowed and gives false: for a null url, startsWith throws inside
     * the try, the result stays false, and the caller goes on to its other branches.
     */
    private boolean shouldInterceptPayUrl(WebView view, String url) {
        boolean intercepted = false;
        try {
            if(url.startsWith("weixin://") || url.startsWith("alipays://")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                intent.addFlags(268435456);
                view.getContext().startActivity(intent);
                intercepted = true;
            }
        } catch (Exception e) {
        }

        return intercepted;
    }

    /**
     * Clears the WebView's state, pauses it and destroys it, then nulls the field so later code
     * sees no view; any Throwable is logged rather than thrown out of finish.
     */
    private void clearWebView(){
        try {
            if(webView != null){
                webView.clearAnimation();
                webView.clearChildFocus(webView);
                webView.clearDisappearingChildren();
                webView.clearFocus();
                webView.clearFormData();
                webView.clearHistory();
                webView.clearMatches();
                webView.clearSslPreferences();
                webView.clearView();
                webView.clearCache(true);
                webView.onPause();
                webView.destroy();
                webView = null;
            }
        }catch (Throwable throwable){
            Log.e(TAG,"",throwable);
        }
    }


    /**
     * 通过id找到对应的ELEMENT
     */
    private void initView() {

        // Depends on extractParams having already set needShowTitleBar from the params.
        findViewById(R.id.title_bar).setVisibility(needShowTitleBar ? View.VISIBLE : View.GONE);

        loading_nocontent = findViewById(R.id.loading_nocontent);
        loading_nocontent.setOnClickListener(this);

        txt_title = (TextView) findViewById(R.id.title);
        txt_title.setText("");

        // Elevation exists only from API 21; 1.5 dp is converted to pixels for the current
        // density.
        if (Build.VERSION.SDK_INT >= 21){
            findViewById(R.id.title_bar).setElevation(AndroidUnit.DP.toPx(1.5f));
        }

        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);

        right_txt = (TextView) findViewById(R.id.right_txt);
        right_txt.setOnClickListener(this);

        rightBtn = (ImageButton) findViewById(R.id.rbtn);
        rightBtn.setOnClickListener(this);

        webView = (InKeWebView) findViewById(R.id.webview);

    }


    /**
     * 处理点击事件
     */

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        // The two ids are checked with separate ifs, so each click is compared against both.
        if (vid == R.id.back) {
            onBackPressed();
        }
        if (vid == R.id.loading_nocontent){
            // Reloads the URL the current page was originally requested with.
            if (webView != null)
                webView.loadUrl(webView.getOriginalUrl());
        }
    }


    @Override
    public void onBackPressed() {
        // Steps back through the WebView history first; only when there is none does the framework
        // back handling close the screen.
        try {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the screen when there are no extras or the params have no url. finish only schedules
     * the close, so onCreate carries on with both flags still false.
     */
    private void extractParams(){
        final Intent intent = this.getIntent();
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        mParams = (InKeH5ActivityParams) intent.getSerializableExtra("WEBKIT_PARAMS");
        if ( mParams == null ||StringUtils.isEmpty(mParams.url)) {
            finish();
            return;
        }
        needShowTitleBar = mParams.needShowNativeTitleBar;
        fitSystemUI = mParams.fitSystemUI;
    }

    /**
     * Looks up the page stack class by name, gets its singleton through getInstance and calls push
     * with this screen; any failure, including a missing class, is logged.
     */
    private void pushPageStack(){

        try {
            Class raw = Class.forName("com.quavatro.ingkee.mechanism.aspect.PageStackManager");
            Method method = raw.getMethod("getInstance");
            Object obj = method.invoke(null);
            method = raw.getMethod("push", Object.class);
            method.invoke(obj, this);
        }catch (Throwable throwable){
            Log.e(TAG,"", throwable);
        }
    }
    /**
     * Mirror of pushPageStack that calls pop with this screen.
     */
    private void popPageStack(){
        try {
            Class raw = Class.forName("com.quavatro.ingkee.mechanism.aspect.PageStackManager");
            Method method = raw.getMethod("getInstance");
            Object obj = method.invoke(null);
            method = raw.getMethod("pop", Object.class);
            method.invoke(obj, this);
        }catch (Throwable throwable){
            Log.e(TAG,"", throwable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The framework requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        extractParams();
        // Status bar colour and system UI flags are only available from API 21; translucent status
        // is cleared so the colour set below takes effect.
        if (Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (fitSystemUI) {
                window.getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            } else {
                window.getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(Color.TRANSPARENT);
            }

        }
        // Registered before the views exist, so events can arrive as soon as onCreate returns;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        setProgressBarVisibility(false);
        setContentView(R.layout.activity_main_web);
        // Slide-in entry animation; finish picks the matching exit.
        overridePendingTransition(R.anim.slide_right_in, 0);
        initView();
        setData();
    }

    @Override
    public void finish() {
        // The transition must be set right after super.finish to apply to this close; the WebView
        // is torn down on every close, including back-button closes.
        super.finish();
        this.overridePendingTransition(0, finishByCode?0:R.anim.slide_right_out);
        clearWebView();
    }

    /**
     * Returns the params URL unchanged; setData uses it both for loading and for the host passed
     * to the JavaScript interface.
     */
    private String completeUrl(){
        return mParams.url;
    }

    /**
     * Turns off universal and cross-file access for file URLs and sets mixed content to
     * compatibility mode, first directly and then again by reflection. getMethod throws when a
     * method is missing, so the catch ends the block and skips the remaining reflective steps.
     */
    public void enableCrossDomain(WebSettings settings) {
        // 配置文件URL访问与混合内容策略
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowUniversalAccessFromFileURLs(false);
                settings.setAllowFileAccessFromFileURLs(false);
            }
            // 兼容混合内容：允许图片等被动内容，禁止脚本等主动内容
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // 通过反射再次设置混合内容模式
            Class<?> webSettingsClass = settings.getClass();
            Method method = webSettingsClass.getMethod("setMixedContentMode", new Class[]{int.class});
            if (method != null) {
                method.invoke(settings, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // 通过反射禁止文件URL的通用访问
            method = webSettingsClass.getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class});
            if (method != null) {
                method.invoke(settings, false);
            }


            // 通过反射禁止文件URL访问其他文件
            method = webSettingsClass.getMethod("setAllowFileAccessFromFileURLs", new Class[]{boolean.class});
            if (method != null) {
                method.invoke(settings, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from setData and after every page finishes loading. A title in the params wins over the
     * page title: with an empty params title and a page titled "Help", the bar shows "Help". If
     * both are empty, the previous text stays.
     */
    private void updateTitle(){
        if ( txt_title == null )
            return;
        if ( webView == null )
            return;
        // Back-only mode hides the title and right button and skips the title lookup.
        if (mParams.onlyShowBack){
            back.setVisibility(View.VISIBLE);
            txt_title.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
            return;
        }
        String title = mParams.title;
        title = TextUtils.isEmpty(title)?webView.getTitle():title;
        if(!TextUtils.isEmpty(title)){
            txt_title.setVisibility(View.VISIBLE);
            txt_title.setText(title);
        }
        rightBtn.setVisibility(View.GONE);
    }

    /**
     * Reads the params again from the intent, so it does not depend on extractParams succeeding.
     */
    private void setData() {
        final Intent intent = this.getIntent();
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        mParams = (InKeH5ActivityParams) intent.getSerializableExtra("WEBKIT_PARAMS");
        if ( mParams == null ||StringUtils.isEmpty(mParams.url)) {
            finish();
            return;
        }
        updateTitle();
        webView.clearView();
        webView.clearHistory();
        if (this.webViewClient == null) {
            this.webView.setWebViewClient(this.webViewClient = new WebViewClient() {
                // Chosen once, when the client is created, from the test-environment flag.
                String referer = AthenaConfig.isTestEnv(GlobalContext.getAppContext()) ? "https://testh5.lovesite".concat(".example/") : "https://h5.lovesite".concat(".example/");
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    InKeH5Activity.this.updateTitle();
                }

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The legacy callback acts only below API 21; newer versions defer to super
                    // and are handled by the request-based overload.
                    if (Build.VERSION.SDK_INT < 21) {
                        if (shouldInterceptPayUrl(view, url)) {
                            return true;
                        } else if (url.contains("https://wx.tenpay.com")) {
                            Map<String, String> headers = new HashMap();
                            headers.put("Referer", referer);
                            view.loadUrl(url, headers);
                            return true;
                        } else {
                            // Below API 21, other URLs are loaded explicitly and false is
                            // returned.
                            view.loadUrl(url);
                            return false;
                        }
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // On API 21 and above, every URL is handled here: app schemes go out, the
                    // payment host gets the header, and all others are loaded through loadUrl with
                    // true returned.
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (shouldInterceptPayUrl(view, request.getUrl().toString())) {
                            return true;
                        } else if (request.getUrl().toString().contains("https://wx.tenpay.com")) {
                            Map<String, String> headers = new HashMap();
                            headers.put("Referer", referer);
                            view.loadUrl(request.getUrl().toString(), headers);
                            return true;
                        } else {
                            view.loadUrl(request.getUrl().toString());
                            return true;
                        }
                    }
                    // Reached only below API 21, where the WebView handles the navigation itself.
                    return false;
                }

            });
        }
            this.webView.setWebViewClient(this.webViewClient);
            // Replaces any previous chrome client with a new one bound to this screen and view.
            this.webView.setWebChromeClient(this.webWebChromeClient = new FlutterWebWebChromeClient(this, this.webView));
            this.webView.getSettings().setJavaScriptEnabled(true);
            // The error view is hidden before each load.
            loading_nocontent.setVisibility(View.GONE);
            this.webView.loadUrl(completeUrl());
            // A value of 0 makes the background fully transparent.
            this.webView.setBackgroundColor(0);
            // Exposes a YimiJSInterface to page scripts under the name "LXFlutter", built with the
            // host of the starting URL.
            this.webView.addJavascriptInterface(new YimiJSInterface(this.webView, Uri.parse(completeUrl()).getHost()),"LXFlutter");

            // File access and password saving are turned off after the first load has already been
            // requested.
            this.webView.getSettings().setAllowFileAccess(false);
            this.enableCrossDomain(this.webView.getSettings());
            this.webView.getSettings().setSavePassword(false);
        }

    @Override
    public void onDestroy() {
        // Disposes the chrome client and stops event delivery; the WebView itself was already
        // destroyed in finish.
        super.onDestroy();
        if (webWebChromeClient != null) {
            webWebChromeClient.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key goes through onBackPressed and is consumed, so it also steps
        // through the web history first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.needToFresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( needToFresh ){
            // Calls the page's sendInkeJsInfo function with a pageWillAppearNeedRefresh action so
            // the page can refresh after coming back to the foreground.
            webView.loadUrl("javascript:sendInkeJsInfo('{\"action\":\"pageWillAppearNeedRefresh\"}')");
        }
        this.needToFresh = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes every permission result on to the chrome client once it exists.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.webWebChromeClient != null) {
            this.webWebChromeClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayStatusEvent event) {
        if ( webView!= null )
            webView.loadUrl(event.data);
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent event) {
        // The flag is set before finish so its exit animation is skipped.
        finishByCode = true;
        finish();
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EvaluateJavascriptEvent event) {
        if (webView != null) {
            // Runs the script in the current page and only logs the value it returns.
            webView.evaluateJavascript(event.jsCode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    IKLog.info("js call result:" + value);
                }
            });
        }
    }

    /**
     * Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK,
     * which is added only in that case.
     */
    public static void openLink(Context context, InKeH5ActivityParams params){
        Intent intent = new Intent(context, InKeH5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("WEBKIT_PARAMS", params);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)){
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
