package com.quavatro.ingkee.autotrack.utils;

import android.view.View;
import android.widget.CompoundButton;

public class ViewUtil {

    /**
     * 点击是否应被采集: 选中状态类控件(CompoundButton)只采集用户按下产生的变化, 其它控件的点击都采集
     */
    public static boolean isTrackEvent(View view, boolean isPressed) {
        if (view instanceof CompoundButton) {
            return isPressed;
        }
        return true;
    }
}
