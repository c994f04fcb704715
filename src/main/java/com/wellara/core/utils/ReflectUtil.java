package com.wellara.core.utils;

import android.app.Instrumentation;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

    public static Instrumentation sInstrumentation;
    public static Object sActivityThread;

    public static Object getField(Class clazz, Object target, String fieldName)
            throws Exception {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void setField(Class clazz, Object target, String fieldName, Object value)
            throws Exception {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static Object invoke(Class clazz, Object object, String methodName,
                                Object... paramValues) throws Exception {
        Class[] paramClazz = null;
        if (paramValues != null) {
            paramClazz = new Class[paramValues.length];
            for (int i = 0; i < paramValues.length; i++) {
                paramClazz[i] = paramValues[i].getClass();
            }
        }

        Method method = clazz.getDeclaredMethod(methodName, paramClazz);
        method.setAccessible(true);
        return method.invoke(object, paramValues);
    }

    public static Object getActivityThread() {
        if (null == sActivityThread) {
            try {
                Class ActivityThread = Class.forName("android.app.ActivityThread");

                try {
                    sActivityThread = getField(ActivityThread, null, "sCurrentActivityThread");
                } catch (Exception e) {
                    sActivityThread = null;
                }

                if (null == sActivityThread) {
                    ThreadLocal<Object> threadLocal = (ThreadLocal) getField(
                            ActivityThread, null, "sThreadLocal");
                    sActivityThread = threadLocal.get();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sActivityThread;
    }

    public static Instrumentation getInstrumentation(Context context) {
        if (getActivityThread() != null) {
            try {
                sInstrumentation = (Instrumentation) ReflectUtil.invoke(
                        sActivityThread.getClass(), sActivityThread, "getInstrumentation");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sInstrumentation;
    }

    public static void setInstrumentation(Object target, Instrumentation instrumentation) {
        try {
            setField(target.getClass(), target, "mInstrumentation", instrumentation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
