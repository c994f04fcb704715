package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

public interface OnUserUpdateListenerListener<T> {
    void onUserUpdate(List<T> list);
}
