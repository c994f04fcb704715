package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

public interface OnNewChatMessageListener<T> {
    void onNewMessage(List<T> list);
}
