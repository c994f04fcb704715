package com.talrivan.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.talrivan.cupid.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalriVanBadgePluginTest {
    private static final String CH = "com.talrivan.cupid/badge";

    /** A launcher's badge provider: keeps the last call. */
    public static class LauncherProvider extends ContentProvider {
        static String method;
        static Bundle extras;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            LauncherProvider.method = method;
            LauncherProvider.extras = extras;
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The phone's home launcher and, unless told otherwise, the app's launcher activity; then the engine. */
    private static Host deviceWith(String homePackage, boolean appHasLauncher) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = homePackage;
        home.activityInfo.name = homePackage + ".Launcher";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        if (appHasLauncher) {
            ComponentName main = new ComponentName(app, "com.talrivan.cupid.MainActivity");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
        return new Host(null);
    }

    private static Object count(Host host, Object count) {
        return host.call(CH, "updateBadgeCount", count == null ? Collections.emptyMap() : Collections.singletonMap("count", count)).value;
    }

    @Test
    public void updateBadgeCountSetsAndClearsTheHuaweiBadge() {
        Robolectric.setupContentProvider(LauncherProvider.class, "com.huawei.android.launcher.settings");
        Host host = deviceWith("com.huawei.android.launcher", true);
        assertEquals(true, count(host, 5));
        assertEquals("change_badge", LauncherProvider.method);
        assertEquals(5, LauncherProvider.extras.getInt("badgenumber"));
        assertEquals("com.talrivan.cupid", LauncherProvider.extras.getString("package"));
        assertEquals("com.talrivan.cupid.MainActivity", LauncherProvider.extras.getString("class"));
        assertEquals(true, count(host, 0));
        assertEquals(0, LauncherProvider.extras.getInt("badgenumber"));
        // no count: nothing is set
        LauncherProvider.extras = null;
        assertEquals(false, count(host, null));
        assertNull(LauncherProvider.extras);
    }

    @Test
    public void oppoCapsTheCountAt99AndNeedsTheAppsLauncherActivity() {
        Robolectric.setupContentProvider(LauncherProvider.class, "com.android.badge");
        assertEquals(false, count(deviceWith("com.oppo.launcher", false), 3));

        Host host = deviceWith("com.oppo.launcher", true);
        assertEquals(true, count(host, 120));
        assertEquals("setAppBadgeCount", LauncherProvider.method);
        assertEquals(99, LauncherProvider.extras.getInt("app_badge_count"));
    }

    @Test
    public void vivoBroadcastsTheCount() {
        Host host = deviceWith("com.bbk.launcher2", true);
        assertEquals(true, count(host, 7));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", last.getAction());
        assertEquals(7, last.getIntExtra("notificationNum", -1));
        assertEquals("com.talrivan.cupid.MainActivity", last.getStringExtra("className"));
    }

    @Test
    public void xiaomiPostsANotificationCarryingTheCount() {
        Host host = deviceWith("com.miui.home", true);
        assertEquals(true, count(host, 4));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(0);
        assertEquals(4, posted.number);
        assertTrue(shadowOf(posted.contentIntent).isImmutable());
        assertEquals(true, nm.getNotificationChannel("badge").canShowBadge());
    }
}
