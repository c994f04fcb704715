/*
 * Replaces {$key} placeholders in a string with values looked up through a ValueSupplier, which is
 * either the caller's own or one backed by a Map. format scans left to right, copying literal text
 * and appending each looked-up value. An unterminated placeholder and everything after it are left
 * unchanged.
 */
package com.quavatro.ingkee.base.utils.template;

import java.util.Map;

/**
 * 对字符串进行一些简单的模板处理
 */
public class Template {

    public interface ValueSupplier {
        Object get(String key);
    }

    public static class MapValueSupplier implements ValueSupplier {
        public final Map<String, ? extends Object> valueSupplier;

        public MapValueSupplier(Map<String, ? extends Object> valueSupplier) {
            this.valueSupplier = valueSupplier;
        }

        @Override
        public Object get(String key) {
            if (valueSupplier.containsKey(key)) {
                return valueSupplier.get(key);
            } else {
                // A missing key throws. A key mapped to null returns null, which format appends as
                // "null".
                throw new IllegalStateException("map中不包含指定的key：" + key + ", map = " + valueSupplier);
            }
        }
    }

    public static String format(String str, Map<String, ? extends Object> map) {
        return format(str, new MapValueSupplier(map));
    }

    public static String format(String str, ValueSupplier valueSupplier) {
        StringBuilder buffer = new StringBuilder(str.length());
        int prev = -1;
        int start = prev + 1;
        int index = -2;
        // Trace for "Hi {$ name }!": "{$" is at 3 and "}" is at 11, so "Hi " is copied, the key "
        // name " is trimmed to "name", and start moves to 12. The next search finds nothing, and
        // the trailing "!" is appended after the loop. The loop only ends through a break.
        while (index < str.length()) {
            index = str.indexOf("{$", start);
            if (index != -1) {
                prev = index + 1;
                int end = str.indexOf("}", prev);
                if (end != -1) {
                    buffer.append(str, start, index);
                    // Spaces around the key are trimmed, and "{$}" yields an empty key that is
                    // still passed to the supplier.
                    String key = str.substring(prev + 1, end).trim();
                    Object value = valueSupplier.get(key);
                    buffer.append(value);
                    prev = end;
                    start = prev + 1;
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        if (start < str.length()) {
            buffer.append(str, start, str.length());
        }
        return buffer.toString();
    }
}
