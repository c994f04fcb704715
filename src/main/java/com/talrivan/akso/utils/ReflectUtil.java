/*
 * Wraps Java reflection to read and write declared fields and call declared methods, private ones
 * included, by Class object or fully qualified class name. The name-based overloads resolve the
 * class with Class.forName and delegate to the Class-based ones. The NoException variants wrap
 * those, print the stack trace, and return null instead of throwing.
 */
package com.talrivan.akso.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

    public static Object getField(String obj, Object target, String field) throws Exception {
        Class<?> clazz = Class.forName(obj);
        return getField(clazz, target, field);
    }

    public static Object getField(Class<?> clazz, Object target, String field) throws Exception {
        // getDeclaredField searches only this class, not superclasses, so an inherited field needs
        // its declaring class. For a static field, target may be null.
        Field privateStringField = clazz.getDeclaredField(field);
        privateStringField.setAccessible(true);
        return privateStringField.get(target);
    }

    public static void setField(String obj, Object target, String field, Object val) throws Exception {
        Class<?> clazz = Class.forName(obj);
        setField(clazz, target, field, val);
    }

    public static void setField(Class<?> clazz, Object target, String field, Object val) throws Exception {
        Field privateStringField = clazz.getDeclaredField(field);
        privateStringField.setAccessible(true);
        privateStringField.set(target, val);
    }

    public static Object invoke(String clazz, Object target, String func, Object... args) throws Exception {
        Class<?> cls = Class.forName(clazz);
        return invoke(cls, target, func, args);
    }

    public static Object invoke(String clazz, Object target, String func, Class[] getParameters, Object... args) throws Exception {
        Class<?> cls = Class.forName(clazz);
        return invoke(cls, target, func, getParameters, args);
    }

    public static Object invoke(Class<?> clazz, Object target, String func, Object... args) throws Exception {
        Class[] getParameters = null;
        // Parameter types come from each argument's runtime class. Passing an Integer therefore
        // matches only a method declared with Integer, not int or Number, and anything else throws
        // NoSuchMethodException. A null element throws NullPointerException. A null args array
        // leaves the types null, which getDeclaredMethod treats as no parameters.
        if (args != null) {
            getParameters = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                getParameters[i] = args[i].getClass();
            }
        }
        Method method = clazz.getDeclaredMethod(func, getParameters);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /**
     * Use this overload when a parameter is primitive, a supertype of the argument's class, or
     * receives null, since the types are given explicitly.
     */
    public static Object invoke(Class<?> clazz, Object target, String func, Class[] getParameters, Object... args) throws Exception {
        Method method = clazz.getDeclaredMethod(func, getParameters);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    public static Object getFieldNoException(String className, Object target, String fieldName) {
        try {
            return getFieldNoException(Class.forName(className), target, fieldName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null return cannot be told apart from a field that actually holds null.
     */
    public static Object getFieldNoException(Class clazz, Object target, String fieldName) {
        try {
            return getField(clazz, target, fieldName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setFieldNoException(String className, Object target, String fieldName, Object val) {
        try {
            setFieldNoException(Class.forName(className), target, fieldName, val);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures, including a missing field or a type mismatch, are only printed, so the caller
     * cannot tell whether the write happened.
     */
    public static void setFieldNoException(Class clazz, Object target, String fieldName, Object val) {
        try {
            setField(clazz, target, fieldName, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is also the result of a void method or a method returning null, so null alone does not
     * signal failure.
     */
    public static Object invokeNoException(Class clazz, Object target, String method, Class[] getParameters, Object... parameters) {
        try {
            return invoke(clazz, target, method, getParameters, parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object invokeNoException(String className, Object target, String method, Class[] getParameters, Object... parameters) {
        try {
            return invokeNoException(Class.forName(className), target, method, getParameters, parameters);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
