/*
 * Sends a message through the connection manager and routes its outcome to the message's callback:
 * a matching response packet, a send failure, or a timeout. Before sending, a receiver is
 * registered on the connection and an optional timeout is scheduled on the configured executor.
 * Both are undone by the returned Cancellable. The request packet returned by the send call
 * reaches the receiver through an AtomicReference guarded by its own monitor. A matching response
 * body is decoded by BusbufJsonParser before it reaches the callback.
 */
package com.wellara.luban.comm.conn.extend.send;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.conn.msg.ConnMsgReceiver;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.core.util.parser.BusbufJsonParser;
import com.wellara.luban.comm.conn.core.util.parser.ParserReceiver;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 数据发送扩展。
 *
 * 支持对发送的消息添加响应回调。
 */
public class SendEx {
    private static final String TAG = "SendEx";

    private final ConnManager mConnManager;
    private final Connection mConnection;
    private final ConnectionConfiguration config;
    /**
     * Decides whether an incoming packet answers a given request; the one-argument constructor
     * uses DefaultCallbackSupport.outInstance.
     */
    private final CallbackSupport callbackSupport;

    public SendEx(ConnManager connManager) {
        this(connManager, DefaultCallbackSupport.outInstance);
    }

    public SendEx(ConnManager connManager, CallbackSupport callbackSupport) {
        this.callbackSupport = callbackSupport;
        this.mConnManager = connManager;

        // Read once at construction; its executor runs the timeout tasks.
        config = ConfigurationManager.getConfig();
        // Fetched once, so every receiver registration and removal goes to this same connection.
        mConnection = mConnManager.getConnection();
    }


    /**
     * 发送消息
     */
    public Cancellable send(Msg msg) {
        return sendWithoutRetry(msg);
    }

    /**
     * 不带重试功能
     */
    private Cancellable sendWithoutRetry(final Msg msg) {
        // 先注册收包再发送: 回包可能在 send 返回前就到了
        final AtomicReference<InKeConnPacket> requestCapture = new AtomicReference<>(null);
        final Cancellable cancellable = observeSendCallback(msg, requestCapture);
        // Holding this monitor across the send call makes a receiver on another thread wait until
        // the request packet is stored, instead of reading null and dropping the response.
        synchronized (requestCapture) {
            requestCapture.set(
                mConnManager.send(msg.cmd, msg.data, new Callback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        ConnLog.d(TAG, "发送成功, msg: " + msg.id);
                    }

                    @Override
                    public void onFail(int code, Throwable throwable, JSONObject jsonObject) {
                        // Removes the receiver and cancels a pending timeout before reporting the
                        // failure; a null throwable is reported as an empty message.
                        cancellable.cancel();
                        msg.callback.onResponse(code, throwable == null ? "" : throwable.getMessage(), jsonObject);
                    }
                }));
        }
        return cancellable;
    }

    private Cancellable observeSendCallback(Msg msg, final AtomicReference<InKeConnPacket> requestCapture) {

        final AtomicReference<ScheduledFuture<?>> timeoutFutureCapture = new AtomicReference<>(null);

        ConnMsgReceiver receiver = new ConnMsgReceiver() {
            @Override
            public void onReceiveMsg(InKeConnPacket packet) {

                InKeConnPacket request;
                synchronized (requestCapture) {
                    request = requestCapture.get();
                }
                // 如果不是同一个包的回复
                if (request == null || !callbackSupport.isSeqResponse(request, packet)) {
                    return;
                }

                ConnLog.d(TAG, "收到上行消息回包，数据为：" + packet);

                // 取消超时
                ScheduledFuture<?> future = timeoutFutureCapture.get();
                if (future != null && !future.isDone()) {
                    // cancel(true) may interrupt the timeout task if it has already started
                    // running.
                    future.cancel(true);
                }

                // 解除收包注册
                mConnection.unregisterConnMsgReceiver(this);

                // 开始处理包体
                JSONObject bodyJson = packet.getBodyJson();

                // A missing rescode is reported as -1.
                int rspCode = (packet.rescode == null ? -1 : packet.rescode.intValue());

                BusbufJsonParser.parse(bodyJson, new ParserReceiver() {
                    @Override
                    public void onParse(JSONObject decodedJson) {
                        // The message text comes from ConnUtils.isSuccess, so it is judged
                        // separately from the rspCode passed alongside it.
                        String message = ConnUtils.isSuccess(packet) ? "成功" : "失败";
                        msg.callback.onResponse(rspCode, message, decodedJson);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        StringBuilder message = new StringBuilder(ConnUtils.isSuccess(packet) ? "成功：" : "失败：");
                        message.append(errorMsg);

                        // On a parse error the callback gets no body, only the error text prefixed
                        // with the success or failure wording.
                        msg.callback.onResponse(rspCode, message.toString(), null);
                    }
                });

            }
        };

        // 注册回包
        mConnection.registerConnMsgReceiver(receiver);

        // 开始调度超时
        if (msg.timeoutInSec > 0) {
            ScheduledFuture<?> timeoutFuture = config.executorService().schedule(() -> {
                // 解除收包注册
                mConnection.unregisterConnMsgReceiver(receiver);

                msg.callback.onResponse(MsgCallback.CODE_SEND_TIMEOUT, "发送超时", null);

            }, msg.timeoutInSec, TimeUnit.SECONDS);
            timeoutFutureCapture.set(timeoutFuture);
        }

        // Cancelling only removes the receiver and any pending timeout; it does not notify the
        // callback.
        return Cancellable.of(() -> {
            mConnection.unregisterConnMsgReceiver(receiver);

            ScheduledFuture<?> future = timeoutFutureCapture.get();
            if (future != null && !future.isDone()) {
                future.cancel(true);
            }
        });
    }
}
