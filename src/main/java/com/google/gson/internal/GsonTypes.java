package com.google.gson.internal;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 取类型在某个父类型 (类或接口) 上的实际泛型参数; 找不到或没有泛型参数时为空数组
 */
public final class GsonTypes {

    private GsonTypes() {
    }

    public static Type[] getActualTypeArguments(Type context, Class<?> contextRawType, Class<?> supertype) {
        Type generic = genericSupertype(contextRawType, supertype);
        Type type = generic == null ? null : $Gson$Types.resolve(context, contextRawType, generic);
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
    }

    private static Type genericSupertype(Class<?> rawType, Class<?> toResolve) {
        if (rawType == null || rawType == toResolve) {
            return rawType;
        }
        Class<?>[] interfaces = rawType.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            if (interfaces[i] == toResolve) {
                return rawType.getGenericInterfaces()[i];
            }
            if (toResolve.isAssignableFrom(interfaces[i])) {
                return $Gson$Types.resolve(rawType.getGenericInterfaces()[i], interfaces[i], genericSupertype(interfaces[i], toResolve));
            }
        }
        Class<?> superclass = rawType.getSuperclass();
        if (superclass != null && toResolve.isAssignableFrom(superclass)) {
            return superclass == toResolve ? rawType.getGenericSuperclass()
                    : $Gson$Types.resolve(rawType.getGenericSuperclass(), superclass, genericSupertype(superclass, toResolve));
        }
        return null;
    }
}
