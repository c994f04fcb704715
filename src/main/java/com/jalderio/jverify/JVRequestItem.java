package com.jalderio.jverify;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

class JVRequestItem {

    public MethodCall call;
    MethodChannel.Result result;
}
