/*
 * Deprecated shortcut that returns whatever NwGson.get() returns.
 */
package app.util;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

@Deprecated
public class GsonProvider {

    public static Gson getGson(){
        return NwGson.get();
    }
}
