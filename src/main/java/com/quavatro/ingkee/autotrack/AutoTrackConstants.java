package com.quavatro.ingkee.autotrack;

public class AutoTrackConstants {
    public static boolean isDebug = false;
}
