package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

public interface GetConversationsWithTargetIdsListener<T> {
    void onSuccess(List<T> list);
    void onFailed(int code, String msg);
}
