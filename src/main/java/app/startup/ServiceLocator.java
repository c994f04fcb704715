package app.startup;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.lifecycle.LifecycleCallback;
import core.provider.ServiceProvider;

/**
 * 组件框架: 组件 (assets 中 nvwa_project_components_config.json 里 deep 为 0 的类) 的生命周期回调,
 * 以及组件注册的服务的查找
 */
public class ServiceLocator {
    private static final String COMPONENTS_CONFIG = "nvwa_project_components_config.json";
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private final Map<Class<?>, ServiceProvider<?>> providers = new ConcurrentHashMap<>();
    private volatile Application application;
    private volatile List<LifecycleCallback> callbacks;
    private StartupListener startupListener;
    private WeakReference<Activity> resumedActivity;

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public StartupListener getStartupListener() {
        return startupListener;
    }

    /**
     * 按优先级从高到低排列的组件, 第一次调用时创建
     */
    public List<LifecycleCallback> getLifecycleCallbacks() {
        if (callbacks == null && application != null) {
            synchronized (this) {
                if (callbacks == null) {
                    callbacks = createComponents(application);
                }
            }
        }
        return callbacks;
    }

    private static List<LifecycleCallback> createComponents(Context context) {
        List<LifecycleCallback> components = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(COMPONENTS_CONFIG), Charset.forName("UTF-8")))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            JSONArray config = new JSONArray(sb.toString());
            for (int i = 0; i < config.length(); i++) {
                JSONObject component = config.optJSONObject(i);
                if (component.optInt("deep") == 0) {
                    try {
                        components.add((LifecycleCallback) Class.forName(component.optString("clazz")).newInstance());
                    } catch (Exception e) {
                        Log.i("ServiceLocator", component.optString("clazz") + " is not in the apk", e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ServiceLocator", "read " + COMPONENTS_CONFIG, e);
        }
        Collections.sort(components, (a, b) -> b.getPriority() - a.getPriority());
        return components;
    }

    public <T> void register(Class<T> clazz, ServiceProvider<? extends T> provider) {
        providers.put(clazz, provider);
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clazz) {
        ServiceProvider<?> provider = providers.get(clazz);
        return provider == null ? null : (T) provider.getImpl();
    }

    public <T> T get(Class<T> clazz) {
        return getService(clazz);
    }

    public boolean isDebuggable() {
        Application app = application;
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 组件只在主进程中安装
     */
    public boolean isEnabled(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    public void notifyActivityResumed(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    public void notifyActivityPaused(Activity activity) {
        if (resumedActivity != null && resumedActivity.get() == activity) {
            resumedActivity = null;
        }
    }
}
