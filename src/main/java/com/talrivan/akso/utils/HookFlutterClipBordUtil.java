package com.talrivan.akso.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 用于 hook flutter 剪切板的获取方法，防止 flutter 获取系统剪切板信息
 */
public class HookFlutterClipBordUtil {
    public static void hookClipBoard(FlutterEngine mFlutterEngine) {
        Class<?> platformMessageHandlerClass = null;
        try {
            platformMessageHandlerClass = Class.forName(PlatformChannel.PlatformMessageHandler.class.getName());
            Field mPlatformMessageHandler = PlatformChannel.class.getDeclaredField("platformMessageHandler");
            if (mPlatformMessageHandler == null) {
                return;
            }
            mPlatformMessageHandler.setAccessible(true);
            PlatformChannel platformChannel = mFlutterEngine.getPlatformChannel();
            Object handler = mPlatformMessageHandler.get(platformChannel);
            Object proxyInstance = Proxy.newProxyInstance(platformMessageHandlerClass.getClassLoader(), new Class[]{platformMessageHandlerClass}, new IClipboardInvocationHandler(handler));
            mPlatformMessageHandler.set(platformChannel, proxyInstance);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static class IClipboardInvocationHandler implements InvocationHandler {
        private Object real;
        final Gson gson = new GsonBuilder().create();

        public IClipboardInvocationHandler(Object real) {
            this.real = real;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            if ("getClipboardData".equals(methodName)) {
                return "";
            }
            return method.invoke(real, args);
        }
    }
}
