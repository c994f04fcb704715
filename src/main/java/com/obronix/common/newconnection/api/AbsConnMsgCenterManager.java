/*
 * Carries raw JSON messages from the connection service to registered listeners through
 * java.util.Observable. The constructor first routes ConnImplManager registrations to this
 * manager, then subscribes to the service's message feed. Subclasses decide in filterMsg which
 * messages pass. Accepted messages are wrapped in a ConnMessage, pushed to observers and then
 * released. Delivery reaches listeners only after startListenerConnMsg has attached the shared
 * observer.
 */
package com.obronix.common.newconnection.api;

import android.text.TextUtils;
import android.util.Log;

import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import app.msg.ImMessageListener;
import app.startup.ServiceLocator;
import java.util.function.Function;
import java.util.Optional;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 消息监听数据接收伴侣类
 */
public abstract class AbsConnMsgCenterManager extends Observable {

    /**
     * Sample payload that sendTestMsg uses when it gets no data; its "b" object holds "ev", so
     * getEvent returns "s.m" for it.
     */
    public static final String TEST_JSON = "{\n" +
            "    \"b\":{\n" +
            "        \"ev\":\"s.m\"\n" +
            "    },\n" +
            "    \"blacklist\":null,\n" +
            "    \"dest\":3,\n" +
            "    \"gid\":\"\",\n" +
            "    \"liveid\":\"100106\",\n" +
            "    \"messageId\":\"eos_1tsrhNCUcBW\",\n" +
            "    \"ms\":[\n" +
            "        {\n" +
            "            \"bd\":{\n" +
            "                \"at_uid\":0,\n" +
            "                \"c\":\"oii\",\n" +
            "                \"c_tp\":0,\n" +
            "                \"from\":{\n" +
            "                    \"uid\":333,\n" +
            "                    \"nick\":\"游客3333\"\n" +
            "                },\n" +
            "                \"g_ext\":null,\n" +
            "                \"glc\":\"#FFFFFF\",\n" +
            "                \"msg_id\":154,\n" +
            "                \"privilege_info\":null,\n" +
            "                \"extra\":{\n" +
            "                    \"is_buyed\":true,\n" +
            "                    \"buy_num\":18\n" +
            "                },\n" +
            "                \"to\":null\n" +
            "            },\n" +
            "            \"tp\":\"cr.pub\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"priority\":0,\n" +
            "    \"userid\":333\n" +
            "}";
    /**
     * Shared observer that holds the ConnMsgListener registrations; every register and unregister
     * call goes through it.
     */
    public ConnMsgObserver mConnMsgObserver;

    public AbsConnMsgCenterManager() {
        setDefaultImpl();
        ServiceLocator.getInstance().get(NewConnectionService.class).registerMsgDataCenterObserver(new ImMessageListener() {

            @Override
            public void onNewMsg(JSONObject msg) {
                Log.d("ConnMsgCenterManager", "111onNewMsg() msg: " + msg + " boolean = " + filterMsg(msg));
                // filterMsg is evaluated twice per message, once inside the log line above and
                // once here, so a filter with side effects runs twice.
                if (filterMsg(msg)) {
                    String event = getEvent(msg);
                    Log.d("ConnMsgCenterManager", "onNewMsg() event: " + event);
                    ConnMessage connMessage = ConnMessage.obtain(event, msg);
                    Log.d("ConnMsgCenterManager", "onNewMsg() msg: " + msg);
                    onMessage(connMessage);
                }
            }
        });
        mConnMsgObserver = new ConnMsgObserver();

    }

    /**
     * Returns the "ev" string inside the "b" object. It yields "" when "b" is missing or is not an
     * object, and optString also gives "" when "ev" is absent.
     */
    public static String getEvent(JSONObject msg) {

        return Optional.ofNullable(msg.optJSONObject("b"))
                .map(new Function<JSONObject, String>() {
                    @Override
                    public String apply(JSONObject jsonObject) {
                        return jsonObject.optString("ev");
                    }
                })
                .orElse("");
    }

    private void onMessage(ConnMessage connMessage) {
        // Observable.notifyObservers does nothing unless the changed flag is set, so this must
        // come first; the flag is cleared again during notification.
        setChanged();

        try {
            notifyObservers(connMessage);
        } finally {
            // Runs in finally so the message is released even if an observer throws.
            connMessage.release();
        }

    }

    /**
     * Any registerConnection call made through ConnImplManager ends up in this manager's shared
     * observer.
     */
    private void setDefaultImpl() {
        ConnImplManager.getInstance().setConnectionInterface(new ConnectionInterface() {
            @Override
            public void registerConnection(ConnMsgListener listener) {
                registerMsgObserver(listener);
            }
        });
    }

    /**
     * Removes the listeners only; the observer itself stays attached to this Observable.
     */
    public void endListenerConnMsg() {
        mConnMsgObserver.clearAllListener();
    }

    public void registerMsgObserver(ConnMsgListener listener) {
        mConnMsgObserver.registerListener(listener);
    }

    /**
     * Null or empty input falls back to TEST_JSON. The message skips filterMsg and is delivered on
     * the calling thread.
     */
    public void sendTestMsg(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            jsonData = TEST_JSON;
        }
        JSONObject msg = null;
        try {
            msg = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConnMessage connMessage = ConnMessage.obtain(getEvent(msg), msg);
        Log.d("ConnMsgCenterManager", "onNewMsg() msg: " + msg + " Thread = " + Thread.currentThread().getName());
        onMessage(connMessage);
    }

    public void startListenerConnMsg() {
        // Observable.addObserver ignores an observer that is already added, so calling this twice
        // does not cause double delivery.
        addObserver(mConnMsgObserver);
    }

    public void unRegisterMsgObserver(ConnMsgListener listener) {
        mConnMsgObserver.unRegisterListener(listener);
    }

    /**
     * Return true to deliver the message to listeners; false drops it.
     */
    public abstract boolean filterMsg(JSONObject msg);
}
