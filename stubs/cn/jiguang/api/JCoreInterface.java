// Stand-in for JCore (JiGuang's core SDK, not served): whether JCore may wake other apps; no app is woken here.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    public static void setWakeEnable(Context context, boolean enable) {
    }
}
