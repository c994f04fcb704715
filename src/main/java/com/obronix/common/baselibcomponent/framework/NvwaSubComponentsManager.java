/*
 * Reads Component class names from a JSON asset, creates them by reflection and passes each
 * lifecycle callback on to them. install fills subComponents, and the three dispatch methods then
 * walk that list in config order. Each dispatch runs at most once per process, guarded by its own
 * flag, so install has to run before the first dispatch or the sub-components miss that event.
 */
package com.obronix.common.baselibcomponent.framework;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.wellara.core.component.Component;
import com.wellara.core.framework.IKFramework;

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

public enum  NvwaSubComponentsManager implements Component {
    INSTANCE;

    /**
     * Filled only by install, in the order the config lists the classes.
     */
    private List<Component> subComponents = new ArrayList<>();
    private final String CONFIG_FILE_NAME = "nvwa_project_components_config.json";


    private boolean hasDisPatchAttachBaseContext = false;
    private boolean hasDispatchBeforeAppCreate = false;
    private boolean hasDispatchAfterAppCreate = false;

    public void install(Context context) {
        // Sub-components load only in the main process, and the empty check keeps a second call
        // from adding duplicates.
        if (IKFramework.getInstance().isMainProcess(context) && subComponents.isEmpty()) {
            List<String> names = getSubComponentNames(context);
            for (String name : names) {
                installByName(name);
            }
        }
    }

    private List<String> getSubComponentNames(Context context) {
        List<String> componentNames = new ArrayList<>();
        try {
            // A missing asset throws IOException, which is caught below, so the method returns an
            // empty list and nothing is installed.
            InputStream inputStream = context.getAssets().open(CONFIG_FILE_NAME);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            // Lines are joined without separators, which JSON does not mind, and the whole file
            // must be one top-level array.
            JSONArray jsonArray = new JSONArray(stringBuilder.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String className = jsonObject.optString("clazz");
                // optInt gives 0 when deep is absent or not a number, so such entries are skipped:
                // deep 1 is kept and deep 0 is not.
                int deep = jsonObject.optInt("deep");
                if(deep>0){
                    componentNames.add(className);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return componentNames;
    }

    private void installByName(String name) {
        try {
            Class clazz = Class.forName(name);
            if (clazz != null) {
                // This needs a public no-argument constructor. Any failure to load, construct or
                // cast goes to the catch and is only logged, so that class is skipped.
                Component component = (Component) clazz.newInstance();
                subComponents.add(component);
            }else {
                Log.i("Nvwa","[Nvwa install sub component]"+name+"未打包到Apk");
            }
        } catch (Exception e) {
            Log.i("Nvwa","[Nvwa install sub component]"+name+"未打包到Apk");
        }
    }



    @Override
    public void attachBaseContext(Context context) {
        // The flag is set before the loop, so a repeated or re-entrant call does nothing.
        if (!hasDisPatchAttachBaseContext) {
            hasDisPatchAttachBaseContext = true;
            for (Component component : subComponents){
                component.attachBaseContext(context);
            }
        }
    }

    @Override
    public void beforeAppCreate(Application application) {
        if (!hasDispatchBeforeAppCreate) {
            hasDispatchBeforeAppCreate = true;
            for (Component component : subComponents){
                component.beforeAppCreate(application);
            }
        }
    }

    @Override
    public void afterAppCreate(Application application) {
        if (!hasDispatchAfterAppCreate) {
            hasDispatchAfterAppCreate = true;
        for (Component component : subComponents){
                component.afterAppCreate(application);
            }
        }
    }
}
