// Stand-in for JCore (JiGuang's core SDK, not served): the user's consent; JPush does nothing until it is given.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static volatile boolean auth;

    public static void setAuth(Context context, boolean granted) {
        auth = granted;
    }

    public static boolean isAuth() {
        return auth;
    }
}
