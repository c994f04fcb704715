package com.quavatro.ingkee.base.utils.compat;

import android.os.Build;

public class Rom {
    public static final boolean IS_OPPO = "oppo".equalsIgnoreCase(Build.MANUFACTURER);
}
