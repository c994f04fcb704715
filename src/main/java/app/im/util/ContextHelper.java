/*
 * Exposes a static setup method that takes an Android Context and has an empty body.
 */
package app.im.util;

import android.content.Context;

public class ContextHelper {
    public static void setup(Context context) {
    }
}
