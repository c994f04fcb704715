/*
 * Turns incoming push packets into published messages for registered PushMsgObserver instances.
 * For an ordinary PUSH packet, every message in the body is published at once. When the packet's
 * basic is SINGLE_PUSH_RESPONSE, messages marked needack are cached by taskid and an ACK listing
 * those ids goes back over the connection. They are published only when a PUSH_SYNC_FROM_SERVER
 * packet confirms the same taskid. The cache is shared across these paths: onConnectStart clears
 * it, a failed ACK send removes its ids, and attachConnClient must have been called before any
 * cached message can be acknowledged.
 */
package com.wellara.luban.comm.conn.push;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.status.ConnStateObserver;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Basic;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt8;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.facade.InKeConnClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushConnStateObserver implements ConnStateObserver {

    private static final String TAG = "PushConnStateObserver";

    /**
     * <taskid, 消息json>
     */
    private final Map<String, JSONObject> needAckResponseMsgList = new ConcurrentHashMap<>();
    /**
     * Every message reaches PushMsgObserver instances through this observable, via publishNewMsg.
     */
    private final PushExtendObservable mObservables = new PushExtendObservable();

    /**
     * The listener is optional, and every use checks it for null first, so it can be replaced or
     * cleared at any time.
     */
    private volatile OnPushAckStatusChangedListener listener;
    /**
     * Supplies the uid and the connection for sending ACKs. While it is null, needack messages are
     * cached but neither acknowledged nor reported to the listener.
     */
    private InKeConnClient mConnClient;

    public void attachConnClient(InKeConnClient connClient) {
        mConnClient = connClient;
    }

    public void setOnPushAckStatusChangedListener(OnPushAckStatusChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceiveMsg(InKeConnPacket inkeConnPacket) {
        // Other commands are ignored apart from the confirmation branch below.
        if (Cmd.PUSH.equals(inkeConnPacket.cmd)) {
            ConnLog.d(TAG, "收到推送消息~");
            // 普通通知消息
            if (!Basic.SINGLE_PUSH_RESPONSE.equals(inkeConnPacket.basic)) {
                // 通知消息, 直接进行每一条消息的分发
                ConnUtils.parseBusBufJson(inkeConnPacket.getBodyJson(), this::publishNewMsg);
                return;
            }

            // 需要确认回执的消息
            final List<String> taskIdList = new ArrayList<>();

            ConnUtils.parseBusBufJson(inkeConnPacket.getBodyJson(), pushMsgJson -> {
                // Inside an ACK-required packet, a message whose needack is false or missing is
                // still published immediately.
                if (!pushMsgJson.optBoolean("needack", false)) {
                    publishNewMsg(pushMsgJson);
                    return;
                }
                String taskid = pushMsgJson.optString("taskid");
                // optString returns an empty string when taskid is missing, so such a needack
                // message is neither cached nor published.
                if (!TextUtils.isEmpty(taskid)) {
                    // 需要回执的消息先缓存, 收到服务器的确认(onRevAckResult)后再分发给上游
                    taskIdList.add(taskid);
                    // A repeated taskid overwrites the earlier cached message, so only the latest
                    // copy is published on confirmation.
                    needAckResponseMsgList.put(taskid, pushMsgJson);
                }
            });

            // Nothing was cached, so there is no ACK to send.
            if (taskIdList.isEmpty()) {
                return;
            }

            ConnLog.d(TAG, "needAckList = " + taskIdList.toString());

            InKeConnClient conn = mConnClient;
            // Messages already cached stay in the map until a confirmation arrives or
            // onConnectStart clears them.
            if (conn == null) {
                ConnLog.d(TAG, "onChannelRead conn is null");
                return;
            }

            if (listener != null) {
                // The listener hears of the arrival before the ACK is sent, with the same taskid
                // list the ACK will carry.
                listener.onPushArrive(conn.getUid().rawValue, taskIdList);
            }

            // 发送 ACK 的响应
            final UInt16 cmd = Cmd.PUSH_ACK_TO_SERVER;
            final UInt8 basic = Basic.SINGLE_PUSH_RESPONSE;
            JSONArray body = prepareResponseBody(taskIdList);
            // The incoming packet's headers are echoed back on the ACK.
            String header = inkeConnPacket.getHeadersStr();
            conn.getConnection().send(cmd, basic, body, header, new Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    ConnLog.i(TAG, "推送ACK消息发送完成");
                    if (listener != null) {
                        // A successful send keeps the messages cached; they are published only
                        // when the server's confirmation packet names their taskids.
                        listener.onSendSynResult(mConnClient.getUid().rawValue, taskIdList, 0, null);
                    }
                }

                @Override
                public void onFail(int code, Throwable error, JSONObject response) {
                    ConnLog.e(TAG, "推送ACK消息发送失败，code: " + code, error);
                    // After a failed send these messages are dropped, so a later confirmation for
                    // the same ids publishes nothing.
                    for (String taskId : taskIdList) {
                        needAckResponseMsgList.remove(taskId);
                    }

                    if (listener != null) {
                        listener.onSendSynResult(mConnClient.getUid().rawValue, taskIdList, 1, error);
                    }
                }
            });

        } else if (Cmd.PUSH_SYNC_FROM_SERVER.equals(inkeConnPacket.cmd)) {
            // ack 响应
            // 回执成功后，需要将原始消息分发给上游
            final List<String> taskList = new ArrayList<>();
            // Each confirmed item is matched against the cache by its taskid.
            ConnUtils.parseBusBufJson(inkeConnPacket.getBodyJson(), respJson -> {
                String taskId = respJson.optString("taskid");
                if (!TextUtils.isEmpty(taskId)) {
                    taskList.add(taskId);
                    // 确认成功的taskId，需要分发
                    if (needAckResponseMsgList.containsKey(taskId)) {
                        JSONObject msgJson = needAckResponseMsgList.remove(taskId);
                        if (msgJson != null) {
                            publishNewMsg(msgJson);
                        }
                    }
                }
            });

            ConnLog.d(TAG, "收到推送ACK响应，taskList = " + taskList.toString());

            if (listener != null) {
                // The listener receives every confirmed taskid, including those that had nothing
                // left to publish.
                listener.onRevAckResult(mConnClient.getUid().rawValue, taskList);
            }
        }
    }

    /**
     * 构建 ACK 响应体
     *
     * @return 每个 taskid 一个对象的 JSONArray
     */
    private JSONArray prepareResponseBody(Iterable<String> idList) {
        // {"taskid": "taskid-123"}
        JSONArray body = new JSONArray();
        // For ids a and b the body becomes [{"taskid":"a"},{"taskid":"b"}], in iteration order.
        for (String taskId : idList) {
            try {
                JSONObject bridgeObj = new JSONObject();
                bridgeObj.put("taskid", taskId);
                body.put(bridgeObj);
            } catch (JSONException e) {
                // The key is a fixed non-null string, so put is not expected to throw; the checked
                // exception is rethrown unchecked.
                throw new RuntimeException("impossible", e);
            }
        }
        return body;
    }

    @Override
    public void onConnectStart() {
        // A new connection attempt discards messages still awaiting confirmation without
        // publishing them.
        needAckResponseMsgList.clear();
    }


    public void registerMsgObserver(PushMsgObserver observer) {
        // java.util.Observable ignores an observer that is already registered, so registering
        // twice does not deliver messages twice.
        mObservables.addObserver(observer);
    }


    public void unregisterMsgObserver(PushMsgObserver observer) {
        mObservables.deleteObserver(observer);
    }

    /**
     * notifyObservers does nothing unless the changed flag is set, and it clears the flag
     * afterwards, so setChanged must precede every publish.
     */
    public final void publishNewMsg(JSONObject msgJson) {
        mObservables.setChanged();
        mObservables.notifyObservers(msgJson);
    }
}
