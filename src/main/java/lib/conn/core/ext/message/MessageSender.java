package lib.conn.core.ext.message;

import com.wellara.conn.core.InkeConnException;
import com.wellara.facade.InKeConnFacade;
import com.wellara.luban.comm.conn.extend.send.MsgCallback;

import app.connection.ConnectionManager;
import app.connection2.Connection;
import app.net.protocol.ChannelListener;
import app.net.protocol.address.Address;
import app.net.protocol.Packet;
import net.calnovan.NetUtils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 通过当前连接发送业务消息：需要回执时按 seq 等待同命令的回包，超时重试
 */
public class MessageSender {
    public static final String TAG = "MessageSender";

    public void send(Message2 message) {
        send(message, 0);
    }

    private void send(final Message2 message, final int tried) {
        Connection conn = InKeConnFacade.getInstance().getLauncher().getConnection();
        if (conn == null || !conn.isConnected()) {
            message.callback.onFail(MsgCallback.CODE_SEND_FAIL, new InkeConnException("connect is not alive"));
            return;
        }
        final Packet packet = conn.createPacket(message.cmd);
        packet.text = conn.wrapBody(message.data);
        final AtomicBoolean done = new AtomicBoolean(false);
        final ResponseListener listener = new ResponseListener(packet, message, done);
        if (message.needResponse) {
            conn.addListener2(listener);
            listener.timeoutTask = ConnectionManager.getScheduler().schedule(() -> {
                if (!done.compareAndSet(false, true)) return;
                conn.removeListener(listener);
                if (tried < message.retryCount) {
                    send(message, tried + 1);
                } else {
                    message.callback.onFail(MsgCallback.CODE_SEND_TIMEOUT, new InkeConnException("send timeout"));
                }
            }, Math.max(1, message.timeout), TimeUnit.SECONDS);
        }
        conn.write(packet, new Connection.SendCallback() {
            @Override
            public void onFail(int errCode, Throwable detail) {
                if (!done.compareAndSet(false, true)) return;
                conn.removeListener(listener);
                NetUtils.cancel(listener.timeoutTask);
                message.callback.onFail(errCode, detail);
            }

            @Override
            public void onSuccess() {
                if (!message.needResponse && done.compareAndSet(false, true)) {
                    message.callback.onSuccess(null);
                }
            }
        });
    }

    private static class ResponseListener implements ChannelListener {
        final Packet request;
        final Message2 message;
        final AtomicBoolean done;
        volatile ScheduledFuture<?> timeoutTask;

        ResponseListener(Packet request, Message2 message, AtomicBoolean done) {
            this.request = request;
            this.message = message;
            this.done = done;
        }

        @Override public void onChannelActive() {}
        @Override public void onChannelInActive() {}
        @Override public void onConnectCanceled(Address address, long elapsedNs) {}
        @Override public void onConnectFailed(Throwable cause, long elapsedNs) {}
        @Override public void onConnectStart() {}
        @Override public void onConnectSuccess(Address address, long elapsedNs) {}
        @Override public void onExceptionCaught(Throwable cause) {}
        @Override public void onShutdown() {}
        @Override public void onUserEvent(Object event) {}

        @Override
        public void onChannelRead(Packet packet) {
            if (!request.cmd.equals(packet.cmd) || !request.seq.equals(packet.seq)) return;
            if (!done.compareAndSet(false, true)) return;
            NetUtils.cancel(timeoutTask);
            Connection conn = InKeConnFacade.getInstance().getLauncher().getConnection();
            if (conn != null) conn.removeListener(this);
            if (packet.resultCode.unsignedValue() != 0) {
                message.callback.onFail(packet.resultCode.unsignedValue(), new InkeConnException("rescode " + packet.resultCode.unsignedValue()));
                return;
            }
            try {
                message.callback.onSuccess(packet.text == null || packet.text.isEmpty() ? new JSONObject() : new JSONObject(packet.text));
            } catch (Exception e) {
                message.callback.onFail(MsgCallback.CODE_SEND_FAIL, e);
            }
        }
    }
}
