/*
 * Receives observed connection messages and delivers each item of their "ms" array to the
 * registered listeners. onMessage drops calls that have an empty event or null JSON. handlePubMsg
 * then parses each non-null array element into a MsgItemResEntity with Gson and stamps it with the
 * outer object's "liveid". Listeners are called with the event and the item in registration order.
 */
package com.obronix.common.newconnection.api;

import android.util.Log;

import com.google.gson.Gson;
import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 直播间监听数据接收类，直播间消息都走这个
 */

public class ConnMsgObserver extends BaseMsgObserver {

    public static final String TAG = "LiveRoomMsgObserver";
    public List<ConnMsgListener> mLiveRoomMsgListener = new ArrayList<>();//直播间消息回调

    public Gson mGson = new Gson();

    // 给mLiveRoomMsgListener去处理消息
    private void handlePubMsg(String event, JSONObject jsonObject) {

        try {

            // A missing or non-array "ms" value yields null, so nothing is delivered.
            JSONArray ms = jsonObject.optJSONArray("ms");//消息array

            if(ms != null) {
                JSONObject item = null;
                for (int i = 0; i < ms.length(); i++) {
                    // Because the catch wraps the whole loop, a JSONException here also skips
                    // every remaining item.
                    item = (JSONObject) ms.get(i);
                    if(item != null) {
                        MsgItemResEntity msgItem = mGson.fromJson(item.toString(), MsgItemResEntity.class);
                        // An absent "liveid" becomes an empty string, because optString returns an
                        // empty string for missing keys.
                        msgItem.liveid = jsonObject.optString("liveid");
                        Log.d(TAG, "mLiveRoomMsgListener listener count = " + mLiveRoomMsgListener.size());
                        for (ConnMsgListener listener : mLiveRoomMsgListener) {
                            Log.d(TAG, "mLiveRoomMsgListener listener = " + listener);
                            // Each item reaches all listeners before the next item is parsed.
                            listener.onHandleMessage(event, msgItem);
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void clearAllListener() {
        mLiveRoomMsgListener.clear();
    }

    @Override
    public void onMessage(String event, JSONObject jsonObject) {
        if (StringUtils.isEmpty(event) || jsonObject == null) {
            return;
        }
        Log.d(TAG, "event: " + event + ", json: " + jsonObject);
        handlePubMsg(event, jsonObject);
    }

    public void registerListener(ConnMsgListener liveRoomMsgListener) {
        // contains compares with equals, so a second registration of an equal listener is ignored.
        if(mLiveRoomMsgListener.contains(liveRoomMsgListener)) {
            Log.d(TAG, "registerCarouselRoomMsgListener listener is existed..");
            return;
        }
        mLiveRoomMsgListener.add(liveRoomMsgListener);
    }

    public void unRegisterListener(ConnMsgListener carouselRoomMsgListener) {
        mLiveRoomMsgListener.remove(carouselRoomMsgListener);
    }
}
