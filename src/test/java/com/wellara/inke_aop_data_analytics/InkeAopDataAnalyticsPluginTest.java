package com.wellara.inke_aop_data_analytics;

import static com.wellara.inke_data_analytics.InkeDataAnalyticsPluginTest.arrived;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.ingkee.autotrack.ASMTracker;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.http.StubServer;
import com.talrivan.cupid.stub.http.TrackerEndpoints;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InkeAopDataAnalyticsPluginTest {

    public static class PageActivity extends Activity {
        Button button;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.addView(new TextView(this));
            button = new Button(this);
            // the call that the build-time instrumentation puts at the start of each onClick
            button.setOnClickListener(ASMTracker::trackViewOnClick);
            layout.addView(button);
            setContentView(layout);
        }
    }

    @Test
    public void pagesAndClicksReachTheTrackerEndpoint() throws Exception {
        Host host = new Host(null);
        host.call("luban_launcher", "setAuthStatus", true); // the user's consent: the tracker sends from now on
        host.call("inke_data_analytics", "init",
                Collections.singletonMap("uploadUrl", StubServer.baseUrl() + TrackerEndpoints.UPLOAD));
        // the app's start has named the auto-tracked events after the app (the name in its ik_appid)
        assertEquals("cupid", host.call("inke_aop_data_analytics", "getPrefix", null).value);
        assertEquals("error", host.call("inke_aop_data_analytics", "init", Collections.emptyMap()).kind);
        // the launcher has set auto-tracking up at the app's start: the plug-in's own init is refused
        assertEquals("You can not init autotrack many times!",
                host.call("inke_aop_data_analytics", "init", Collections.singletonMap("appId", "cupid")).message);
        assertEquals("cupid", host.call("inke_aop_data_analytics", "getPrefix", null).value);

        ActivityController<PageActivity> page = Robolectric.buildActivity(PageActivity.class).setup();
        page.get().button.performClick();
        // the app goes to the background (its Flutter screen too): the batched click goes out
        page.pause().stop();
        new Instrumentation().callActivityOnPause(host.activity);
        new Instrumentation().callActivityOnStop(host.activity);

        String name = PageActivity.class.getName();
        // the host's own (Flutter) screen came in first, at the app's start (its event may reach the server after the page's)
        String launch = MainActivity.class.getName();
        assertEquals("Launcher", arrived("cupid_app_view_screen_in", einfo -> einfo != null && launch.equals(einfo.optString("screen_name")))
                .getJSONObject("md_einfo").getString("last_screen_name"));
        JSONObject pageIn = arrived("cupid_app_view_screen_in", einfo -> einfo != null && name.equals(einfo.optString("screen_name")))
                .getJSONObject("md_einfo");
        assertEquals(launch, pageIn.getString("last_screen_name"));
        JSONObject click = arrived("cupid_app_click").getJSONObject("md_einfo");
        assertEquals(name, click.getString("screen_name"));
        assertEquals("//" + name + "/LinearLayout[0]/Button[1]|-|-1@-", click.getString("xpath"));
        assertEquals(name, arrived("cupid_app_view_screen_leave").getJSONObject("md_einfo").getString("screen_name"));
    }
}
