/*
 * Loads the module lifecycle callbacks named in an asset JSON file and forwards each of the three
 * application-creation events to them once. install reads the class names and creates an instance
 * of each class. The dispatch methods then go through subComponents in file order, and each is
 * guarded by its own flag so that later calls for the same event are ignored. All state lives in
 * the single enum instance that every caller shares, and install must come before dispatch, or the
 * loops see an empty list.
 */
package com.obronix.common.core.framework;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.lifecycle.LifecycleCallback;
import app.lifecycle.LifecycleDispatcher;
import app.startup.ServiceLocator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子模块管理类
 *
 * 依次向各子模块分发 attachBaseContext、beforeCreate、afterCreate，每个事件只分发一次
 */
public enum  NvwaSubComponentsManager implements LifecycleCallback{
    INSTANCE;

    /**
     * Filled by install in the order the classes appear in the config; classes that fail to load
     * are left out, so the list can be shorter than the file.
     */
    public List<LifecycleCallback> subComponents;

    /**
     * Each flag is set before its loop runs, so a repeated or nested call for the same event
     * returns without dispatching again, even if an earlier dispatch threw partway through.
     */
    public boolean hasDisPatchAttachBaseContext;
    public boolean hasDispatchBeforeAppCreate;
    public boolean hasDispatchAfterAppCreate;

    NvwaSubComponentsManager(){
        subComponents = new ArrayList<>();
        hasDisPatchAttachBaseContext = false;
        hasDispatchBeforeAppCreate = false;
        hasDispatchAfterAppCreate = false;
    }

    @Override
    public void afterAppCreate(Application application) {
        if(!hasDispatchAfterAppCreate) {
            hasDispatchAfterAppCreate = true;
            for (LifecycleCallback component : subComponents) {
                component.afterAppCreate(application);
            }
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        if( !hasDisPatchAttachBaseContext) {
            hasDisPatchAttachBaseContext = true;
            for (LifecycleCallback component : subComponents) {
                component.attachBaseContext(context);
            }
        }
    }


    @Override
    public void beforeAppCreate(Application application) {
        if(!hasDispatchBeforeAppCreate) {
            hasDispatchBeforeAppCreate = true;
            for (LifecycleCallback component : subComponents) {
                component.beforeAppCreate(application);
            }
        }
    }

    /**
     * 安装子模块的声明周期管理组件
     *
     * @param ctx context
     */
    public void install(Context ctx){
        // When ServiceLocator reports this context as disabled, nothing is installed and every
        // later dispatch loops over an empty list.
        if(!ServiceLocator.getInstance().isEnabled(ctx)){
            return;
        }
        // Only an install that finds the list empty loads anything; if no class could be loaded,
        // the list stays empty and a later install reads the config again.
        if( subComponents.isEmpty()) {
            List<String> clazz = getSubComponentNames(ctx);
            for (String componentName : clazz) {
                installByName(componentName);
            }
        }
    }


    private void installByName(String clazzName){
        try {
            // Loads by fully qualified name and needs a public no-argument constructor; a missing
            // class, a failed construction or a class that does not implement LifecycleCallback
            // lands in the catch and is only logged.
            Class<?> componentClazz = Class.forName(clazzName);
            if(componentClazz != null){
                LifecycleCallback callback = (LifecycleCallback)componentClazz.newInstance();
                subComponents.add(callback);
            }else{
                Log.i("Nvwa", "[Nvwa install sub component]" + clazzName +"未打包到Apk");
            }

        }catch (Exception e){
            Log.i("Nvwa", "[Nvwa install sub component]" + clazzName +"未打包到Apk");
        }
    }

    /**
     * 从assets文件中读取所有模块内注册的子模块的生命周期管理组件
     *
     * @param ctx context
     *
     * @return deep 大于 0 的子组件类名列表
     */
    private List<String> getSubComponentNames(Context ctx){
        List<String> components = new ArrayList<>();
        try {
            // The asset is expected to hold a JSON array of objects, each with clazz and deep
            // fields.
            InputStream is = ctx.getAssets().open("nvwa_project_components_config.json");
            BufferedReader bf = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
            JSONArray config = new JSONArray(sb.toString());
            // Example: [{"clazz":"A","deep":1},{"clazz":"B","deep":0}] yields [A]; a missing deep
            // reads as 0 and is skipped, and a missing clazz reads as an empty string.
            for( int i = 0; i < config.length(); i++){
                JSONObject component = config.optJSONObject(i);
                String clazzName = component.optString("clazz");
                int deep = component.optInt("deep");
                if( deep > 0) {
                    components.add(clazzName);
                }
            }
        }catch (IOException | JSONException e){
            e.printStackTrace();
        }
        return components;
    }

    @Override
    public void onPrepare(){
        // Prepare, start, stop and priority are passed to LifecycleDispatcher with the manager
        // itself rather than forwarded to subComponents.
        LifecycleDispatcher.dispatchPrepare(this);
    }

    @Override
    public void onStart(){
        LifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onStop(){
        LifecycleDispatcher.dispatchStop(this);
    }

    @Override
    public short getPriority() {
        return LifecycleDispatcher.priorityOf(this);
    }

}
