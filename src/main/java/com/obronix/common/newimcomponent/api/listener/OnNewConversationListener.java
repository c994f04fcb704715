package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

public interface OnNewConversationListener<T> {
    void onNewConversation(List<T> list);
}
