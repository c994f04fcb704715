package com.obronix.common.newimcomponent.api.listener;

public interface TotalUnreadCountChangeListener {
    void onTotalUnreadCountChange(int count);
}
