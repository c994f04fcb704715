package com.talrivan.akso.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.talrivan.akso.R;
import com.talrivan.akso.webview.model.FinishEvent;
import com.talrivan.akso.webview.model.InKeH5ActivityParams;
import com.talrivan.akso.webview.model.JSCallEvent;
import com.talrivan.akso.webview.model.PayStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InKeH5ActivityTest {
    private static final String PAGE = "http://127.0.0.1:18080/h5/pay.html";

    /** Opens the screen as the app does (openLink) and starts the activity that was asked for. */
    private static InKeH5Activity open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        InKeH5ActivityParams params = new InKeH5ActivityParams();
        params.url = url;
        params.title = "Pay";
        params.needShowNativeTitleBar = true;
        InKeH5Activity.openLink(app, params);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(InKeH5Activity.class, started).setup().get();
    }

    /** A link the page follows. */
    private static boolean follow(InKeH5Activity activity, String url) {
        return shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    @Test
    public void loadsTheUrlInItsWebViewAndBackCloses() {
        InKeH5Activity activity = open(PAGE);
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertEquals("Pay", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        assertTrue(web.getJavascriptInterface("LXFlutter") instanceof YimiJSInterface);

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payLinksGoToTheWalletOrCarryTheReferer() {
        InKeH5Activity activity = open(PAGE);
        ShadowWebView web = shadowOf(activity.webView);
        String tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
        assertTrue(follow(activity, tenpay));
        assertEquals(tenpay, web.getLastLoadedUrl());
        assertEquals("https://testh5.lovesite.example/", web.getLastAdditionalHttpHeaders().get("Referer"));

        assertTrue(follow(activity, "weixin://wap/pay?prepayid=1"));
        Intent wallet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wallet.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", wallet.getDataString());

        String next = "http://127.0.0.1:18080/h5/next.html";
        assertTrue(follow(activity, next));
        assertEquals(next, web.getLastLoadedUrl());
        assertNull(web.getLastAdditionalHttpHeaders());

        // the page's messages reach the app from its own site only
        Received app = new Received();
        EventBus.getDefault().register(app);
        YimiJSInterface bridge = (YimiJSInterface) web.getJavascriptInterface("LXFlutter");
        bridge.postMessage("{\"call\":\"close\"}");
        ShadowLooper.idleMainLooper();
        assertNotNull(app.event);
        app.event = null;
        assertTrue(follow(activity, "https://elsewhere.example/page.html"));
        bridge.postMessage("{\"call\":\"close\"}");
        ShadowLooper.idleMainLooper();
        assertNull(app.event);
        EventBus.getDefault().unregister(app);
    }

    public static class Received {
        JSCallEvent event;

        @Subscribe
        public void on(JSCallEvent event) {
            this.event = event;
        }
    }

    @Test
    public void backGoesBackInTheWebHistoryAndEventsCloseOrReload() {
        InKeH5Activity activity = open(PAGE);
        ShadowWebView web = shadowOf(activity.webView);
        // Robolectric's web view keeps no history of its own: the pages it has shown
        web.pushEntryToHistory(PAGE);
        web.pushEntryToHistory("http://127.0.0.1:18080/h5/next.html");
        activity.findViewById(R.id.back).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(1, web.getGoBackInvocations());

        PayStatusEvent paid = new PayStatusEvent();
        paid.data = "javascript:payFinished()";
        EventBus.getDefault().post(paid);
        assertEquals(paid.data, web.getLastLoadedUrl());

        EventBus.getDefault().post(new FinishEvent());
        assertTrue(activity.isFinishing());
        assertTrue(activity.finishByCode);
    }

    @Test
    public void withoutAUrlItCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InKeH5Activity.class);
        intent.putExtra("WEBKIT_PARAMS", new InKeH5ActivityParams());
        assertTrue(Robolectric.buildActivity(InKeH5Activity.class, intent).setup().get().isFinishing());
    }
}
