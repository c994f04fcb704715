package com.quavatro.ingkee.logger.config;

import java.util.regex.Pattern;

public class IKLogConstants {
    // the native libraries of Mars xlog, loaded when the app ships them
    public static final String[] sLibsName = {"c++_shared", "marsxlog"};

    // the "$1$2" suffix of an anonymous class name
    public static final Pattern ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$");
}
