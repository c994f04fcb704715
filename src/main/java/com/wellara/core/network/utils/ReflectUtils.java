package com.wellara.core.network.utils;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ReflectUtils {

    public static ArrayList<Class<?>> getGenericClasses(Object object) {
        ArrayList<Class<?>> classTypes = new ArrayList<>();
        if (object == null) {
            return classTypes;
        }


        Class<?> clazz = object.getClass();
        Type[] types;
        try {
            //获取泛型接口数组
            types = clazz.getGenericInterfaces();
            if (types.length <= 0) {
                return classTypes;
            }
        } catch (Throwable t) {
            return classTypes;
        }

        for (Type type : types) {
            if (type instanceof ParameterizedType) {
                //获取实际参数类型
                Type[] typeArguments = null;
                try {
                    typeArguments = ((ParameterizedType) type).getActualTypeArguments();
                } catch (Throwable t) {
                }
                if (typeArguments != null) {
                    for (Type typeArgument : typeArguments) {
                        if (typeArgument instanceof Class<?>) {
                            classTypes.add((Class<?>) typeArgument);
                        } else if (typeArgument instanceof GenericArrayType) {
                            Class<?> componentType = (Class<?>) ((GenericArrayType) typeArgument).getGenericComponentType();
                            Object o = Array.newInstance(componentType, 0);
                            classTypes.add(o.getClass());
                        }
                    }
                }
            }
        }
        return classTypes;
    }
}
