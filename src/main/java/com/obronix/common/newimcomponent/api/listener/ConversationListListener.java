package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

public interface ConversationListListener<T> {
    void onSuccess(List<T> list, boolean hasMore);
    void onFailed(int code, String msg);
}
