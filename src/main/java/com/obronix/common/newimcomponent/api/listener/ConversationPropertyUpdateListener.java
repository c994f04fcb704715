package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

public interface ConversationPropertyUpdateListener<T> {
    void onPropertyUpdate(List<T> list);
}
