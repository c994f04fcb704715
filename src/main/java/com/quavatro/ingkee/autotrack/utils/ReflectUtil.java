package com.quavatro.ingkee.autotrack.utils;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;

public class ReflectUtil {

    /**
     * @return 是否为窗口的根View(DecorView)
     */
    public static boolean isDecorView(View view) {
        return view != null && view.getClass().getName().endsWith("DecorView") && view.getRootView() == view;
    }

    /**
     * @return View所在的PopupWindow的根View类名, 不在PopupWindow中时为null
     */
    public static String findPopupWindowName(View view) {
        if (view == null) {
            return null;
        }
        String rootName = view.getRootView().getClass().getName();
        return rootName.startsWith("android.widget.PopupWindow") ? rootName : null;
    }

    /**
     * @return View所在的Dialog的类名, 不在Dialog中时为null
     */
    public static String findDialogName(View view) {
        if (view == null) {
            return null;
        }
        View root = view.getRootView();
        for (Class<?> clazz = root.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField("mWindow");
                field.setAccessible(true);
                Object window = field.get(root);
                if (window instanceof Window && ((Window) window).getCallback() instanceof Dialog) {
                    return ((Window) window).getCallback().getClass().getName();
                }
                return null;
            } catch (NoSuchFieldException e) {
                // 在父类中继续找
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
