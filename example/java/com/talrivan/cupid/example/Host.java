package com.talrivan.cupid.example;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.quavatro.ingkee.atom.AtomManager;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.stub.conn.LubanConnServer;
import com.talrivan.cupid.stub.http.ImEndpoints;
import com.talrivan.cupid.stub.http.StubServer;
import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.luban.comm.conn.core.rsa.InKeRsaManager;
import com.talrivan.cupid.stub.http.UserEndpoints;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

import app.startup.ServiceLocator;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import net.selvarel.RsaUtil;

/**
 * The Flutter engine's part, under Robolectric: the app has started; this starts the servers' stand-ins, creates the engine, registers the
 * plug-ins through the registrant and plays Dart: it makes calls on the channels and records what is sent to Dart.
 */
public class Host {
    private static final long TIMEOUT_MS = Long.getLong("host.timeout", 15000);
    private static final long QUIET_MS = Long.getLong("host.quiet", 300);

    public final FlutterEngine engine;
    /** The app's launch screen (its MainActivity, on this engine), attached to the ActivityAware plug-ins. */
    public Activity activity;
    private ActivityController<MainActivity> screen;
    /** The fix the run put into Android's location service, given to whoever asks for one. */
    public volatile Location fix;
    /** What {@code host sms} and {@code host keep} lines read; later lines' {@code $name} stand for them. */
    public final Map<String, String> vars = new LinkedHashMap<>();
    private volatile Reply last;
    private ShadowActivity.PermissionsRequest answered;
    private int shown;
    /** Every message sent to Dart, as "channel method arguments". */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    /** The activities an opened notification's activity launched in turn, by class name. */
    public final List<String> launched = new ArrayList<>();
    private final PrintStream out;
    private final Handler mFrames = new Handler(Looper.getMainLooper());

    public Host(PrintStream out) {
        this.out = out;
        // the servers' stand-ins, on loopback
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the long-connection stand-in's RSA public key goes where the client keeps its key (RSA-PREF), stored as
        // the client's key store expects it; the address reaches the client through the config endpoint
        LubanConnServer conn = LubanConnServer.start();
        ImEndpoints.pusher = conn::push;
        new InKeRsaManager(app).setPublicKey(new RsaKey(LubanConnServer.PUBLIC_ID,
                RsaUtil.rotateLetters(conn.publicKeyBase64(), true)));
        // an installed app has a native library folder; Robolectric leaves it unset
        ApplicationInfo info = app.getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
        }
        // a phone has an accelerometer; Robolectric's sensor service starts with none
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // a phone's network location provider is on with its location service; Robolectric's starts off
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        installProviders(app);
        engine = new FlutterEngine(app);
        engine.getDartExecutor().setDartSide((channel, message) -> {
            String line = channel + " " + message.method + " " + toJson(message.arguments);
            messages.add(line);
            print("<< " + line);
        });
        GeneratedPluginRegistrant.registerWith(engine);
        FlutterEngineCache.getInstance().put("host", engine);
        open();
    }

    /** Plays the user opening the app: its launch screen is created on this engine and comes to the front. */
    private void open() {
        screen = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("cached_engine_id", "host")).setup();
        activity = screen.get();
    }

    /**
     * The system creates the app's content providers when it starts the app; Robolectric 4.18 leaves them out,
     * so the host creates those the manifest declares.
     */
    private static void installProviders(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                        provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One reply of the native side. */
    public static final class Reply implements MethodChannel.Result {
        public volatile String kind;
        public volatile Object value;
        public volatile String message;
        public volatile Object details;

        @Override
        public void success(Object result) {
            value = result;
            kind = "success";
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            value = errorCode;
            message = errorMessage;
            details = errorDetails;
            kind = "error";
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            if (kind == null) {
                return "no reply";
            }
            switch (kind) {
                case "success":
                    return "success " + toJson(value);
                case "error":
                    return "error " + value + " " + message + " " + toJson(details);
                default:
                    return kind;
            }
        }
    }

    /** A call from Dart: waits for its reply, and then for the messages that follow it, running the main looper. */
    public Reply call(String channel, String method, Object arguments) {
        print("> " + (channel.isEmpty() ? "\"\"" : channel) + " " + method + " " + toJson(arguments));
        Reply reply = new Reply();
        engine.getDartExecutor().handleMessageFromDart(channel, new MethodCall(method, arguments), reply);
        runUntil(TIMEOUT_MS, () -> reply.kind != null);
        settle();
        print("< " + reply);
        last = reply;
        return reply;
    }

    /** Runs the main looper until no message has come to Dart for a while. */
    public void settle() {
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            if (messages.size() != seen) {
                seen = messages.size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MS) {
                return;
            }
            run(10);
        }
    }

    /** Runs the app (the main looper, the device's parts) until done, for at most ms. */
    private void runUntil(long ms, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            run(10);
        }
    }

    private void run(long ms) {
        answerPermissionRequest();
        deliverFix();
        runStartedServices();
        showNotifications();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // a frame, as the engine's: the main queue runs a message, then goes idle (its idle handlers run)
            mFrames.post(() -> { });
            ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Plays the user: answers the Activity's permission request with what the run granted. */
    private void answerPermissionRequest() {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        if (asked == null || asked == answered) {
            return;
        }
        answered = asked;
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(asked.requestedPermissions[i]);
        }
        engine.getActivityControlSurface().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** Plays Android: a service of the app that was started is created and given its start. */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                print("# service started " + type.getName());
                Robolectric.buildService(type, started).create().startCommand(0, 1);
            } catch (ClassNotFoundException | NullPointerException e) {
                print("# service not found " + started);
            }
        }
    }

    /** Prints each notification the app posts to Android's NotificationManager. */
    private void showNotifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        for (int i = shown; i < all.size(); i++) {
            Notification notification = all.get(i);
            print("# notification on " + notification.getChannelId() + ": " + notification.extras.get(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.get(Notification.EXTRA_TEXT));
        }
        shown = all.size();
    }

    /**
     * Plays the user opening the newest notification: its intent is sent and the Activity it starts is created.
     * While none is posted yet the app's work goes on (at most the host's timeout).
     */
    private void openNotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runUntil(TIMEOUT_MS, () -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> all = shadowOf(manager).getAllNotifications();
        if (all.isEmpty()) {
            print("# no notification to open");
            return;
        }
        try {
            all.get(all.size() - 1).contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            print("# notification intent canceled");
            return;
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            print("# activity started " + type.getName());
            Robolectric.buildActivity(type, started).setup();
        } catch (ClassNotFoundException e) {
            print("# activity not found " + started);
        }
        settle();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            print("# activity started " + next.getComponent().getClassName());
            launched.add(next.getComponent().getClassName());
        }
    }

    /**
     * Plays the device's location providers: each enabled one asked for a fix gets the run's fix (with Android's
     * location service off, none is enabled).
     */
    private void deliverFix() {
        Location standing = fix;
        if (standing == null) {
            return;
        }
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider) && !shadow.getLocationUpdateListeners(provider).isEmpty()) {
                Location location = new Location(standing);
                location.setProvider(provider);
                location.setTime(System.currentTimeMillis());
                shadow.simulateLocation(location);
            }
        }
    }

    /**
     * The run's own state, on the "host" channel: {@code grant} / {@code deny} a list of permissions,
     * {@code fix {"latitude":..,"longitude":..}} puts a fix into the location service, {@code locationService false}
     * turns its providers off (true: on), {@code login {"uid":..,"sid":..}} signs the user in (the atom's uid and sid),
     * {@code file {"path":..,"png":true}} or {@code file {"path":..,"text":..}} puts a file on the device (a picture
     * the user picked, a text file), {@code client {"uid":..,"path":..,"body":{..}}} makes a request as another user's
     * app ({@link #client}), {@code logFetch "app"} has the server ask the app for its logs, {@code shake} shakes the
     * phone (half a second of its accelerometer), {@code background true} puts the app's process in the background
     * (false: foreground), its launch screen with it, {@code close} closes the launch screen (the user's back),
     * {@code open} opens the app again (a new launch screen), {@code launcher} declares the launch screen to the launcher,
     * {@code notificationChannels} lists the app's notification channels, {@code openNotification} opens the
     * newest notification as the user does, {@code sms "phone"} reads the last code the server stand-in sent to the
     * phone ({@code $sms}), {@code keep "name"} the field of the last reply's data ({@code $name}), {@code wait ms} lets that much time pass.
     */
    private void setState(String what, Object args) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        if (what.equals("grant") || what.equals("deny")) {
            String[] permissions = ((List<?>) args).toArray(new String[0]);
            if (what.equals("grant")) {
                shadowOf(app).grantPermissions(permissions);
            } else {
                shadowOf(app).denyPermissions(permissions);
            }
        } else if (what.equals("fix")) {
            Map<?, ?> at = (Map<?, ?>) args;
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(((Number) at.get("latitude")).doubleValue());
            location.setLongitude(((Number) at.get("longitude")).doubleValue());
            fix = location;
        } else if (what.equals("login")) {
            // the user's sign-in: the atom's uid and sid go with every request of the app
            Map<?, ?> user = (Map<?, ?>) args;
            AtomManager.getInstance().getAtomBuilder().setUidSid(String.valueOf(user.get("uid")), String.valueOf(user.get("sid"))).build();
        } else if (what.equals("client")) {
            print("# host client " + toJson(args) + " -> " + client((Map<?, ?>) args));
            settle();
            return;
        } else if (what.equals("file")) {
            // a file the user picked (a picture, a recording): {"path":.., "png": true} is a 2x2 PNG, {"text":..} that
            // text, else empty bytes
            Map<?, ?> file = (Map<?, ?>) args;
            File target = new File(String.valueOf(file.get("path")));
            target.getParentFile().mkdirs();
            try (OutputStream bytes = new java.io.FileOutputStream(target)) {
                bytes.write(Boolean.TRUE.equals(file.get("png")) ? PNG : file.get("text") != null
                        ? ((String) file.get("text")).getBytes(StandardCharsets.UTF_8) : new byte[64]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else if (what.equals("background")) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                    android.os.Process.myPid(), new String[]{app.getPackageName()});
            process.importance = (Boolean) args ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
            // the launch screen goes with it: paused and stopped, or restarted and resumed
            if ((Boolean) args) {
                screen.pause().stop();
            } else {
                screen.restart().resume();
            }
        } else if (what.equals("close")) {
            screen.close();
        } else if (what.equals("open")) {
            open();
        } else if (what.equals("launcher")) {
            // the app's launch screen, MainActivity, in the launcher
            ComponentName launcher = new ComponentName(app.getPackageName(), app.getPackageName() + ".MainActivity");
            IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, launch);
        } else if (what.equals("notificationChannels")) {
            // the notification channels the app has created: "group/channel/importance"
            List<String> channels = new ArrayList<>();
            for (android.app.NotificationChannel channel : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels()) {
                channels.add(channel.getGroup() + "/" + channel.getId() + "/" + channel.getImportance());
            }
            Collections.sort(channels);
            args = channels;
        } else if (what.equals("openNotification")) {
            openNotification();
        } else if (what.equals("sms")) {
            args = UserEndpoints.lastCode((String) args);
            vars.put("sms", String.valueOf(args));
        } else if (what.equals("nvwaServiceInfo")) {
            // what the Dart side's common plugin "build" does: the Nvwa service info's host is the stand-in
            ServiceLocator.getInstance().getService(ServiceInfoService.class)
                    .init("cupid", StubServer.baseUrl() + "/api/v2/base/serviceinfo/info", null, StubServer.baseUrl(), StubServer.baseUrl(), 1);
            args = StubServer.baseUrl();
        } else if (what.equals("keep")) {
            Object data = last != null && last.value instanceof Map ? ((Map<?, ?>) last.value).get("data") : null;
            String name = (String) args;
            args = data instanceof Map ? ((Map<?, ?>) data).get(name) : null;
            vars.put(name, String.valueOf(args));
        } else if (what.equals("locationService")) {
            ShadowLocationManager shadow = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            shadow.setLocationEnabled((Boolean) args);
        } else if (what.equals("logFetch")) {
            StubServer.start().uploads.requestLogFetch((String) args);
        } else if (what.equals("shake")) {
            SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            long start = SystemClock.elapsedRealtimeNanos();
            for (int i = 0; i < 10; i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                        new float[]{20f, 0f, 0f}).setTimestamp(start + i * 50_000_000L).build());
            }
        }
        print("# host " + what + " " + toJson(args));
        if (what.equals("shake")) {
            settle();
        } else if (what.equals("wait")) {
            // time passes on the Dart side: the app's timers and threads run meanwhile
            runUntil(((Number) args).longValue(), () -> false);
            settle();
        }
    }

    /** A 2x2 PNG picture. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");

    /**
     * A second client of the HTTP server stand-in (another user's app): POSTs {@code body} to {@code path} as
     * user {@code uid}; answers the server's answer.
     */
    public static String client(Map<?, ?> args) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.baseUrl() + args.get("path")
                    + "?uid=" + args.get("uid")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream body = connection.getOutputStream()) {
                body.write(toJson(args.get("body")).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                return answer.toString("UTF-8");
            }
        } catch (IOException e) {
            return String.valueOf(e);
        }
    }

    /** A line of a calls file: channel, method, JSON arguments; "" names the empty channel. Null for no call. */
    public Reply callLine(String line) throws JSONException, IOException {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return null;
        }
        for (Map.Entry<String, String> var : vars.entrySet()) {
            trimmed = trimmed.replace("$" + var.getKey(), var.getValue());
        }
        String[] parts = trimmed.split("\\s+", 3);
        String channel = parts[0].equals("\"\"") ? "" : parts[0];
        Object args = parts.length > 2 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
        if (channel.equals("host")) {
            setState(parts[1], args);
            return null;
        }
        return call(channel, parts.length > 1 ? parts[1] : "", args);
    }

    private void print(String line) {
        if (out != null) {
            synchronized (out) {
                out.println(line);
            }
        }
    }

    /** JSON to the objects Flutter's codec gives Java: Map, List, Integer or Long, Double, Boolean, String, null. */
    public static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return json;
    }

    public static String toJson(Object value) {
        Object wrapped = JSONObject.wrap(value);
        String json = wrapped == null ? "null" : wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString();
        return json.replace("\\/", "/");
    }
}
