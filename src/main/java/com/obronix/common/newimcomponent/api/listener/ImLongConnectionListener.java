package com.obronix.common.newimcomponent.api.listener;

import org.json.JSONObject;

public interface ImLongConnectionListener {
    void onNewMsg(String tp, JSONObject bd);
}
