/*
 * Logs every connection lifecycle callback of a ChannelListener at info level under the tag
 * "ConnStateObserver", and does nothing else. ConnectionServiceImpl installs it as the fallback
 * interceptor when the caller passes no listener. Each method builds its message by string
 * concatenation. The address, cause and packet arguments are dereferenced, so a null one throws
 * rather than logging.
 */
package app.conn;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.domain.utils.GsonManager;

import app.net.protocol.Packet;
import app.net.protocol.ChannelListener;
import app.net.protocol.address.Address;

public class ConnStateObserver implements ChannelListener {
    @Override
    public void onChannelActive() {
        IKLog.i("ConnStateObserver", "onChannelActive", new Object[0]);
    }

    @Override
    public void onChannelInActive() {
        IKLog.i("ConnStateObserver", "onChannelInActive", new Object[0]);
    }

    @Override
    public void onChannelRead(Packet packet) {
        IKLog.i("ConnStateObserver", "onChannelRead--->msg:" + packet.toString(), new Object[0]);
    }

    @Override
    public void onConnectCanceled(Address address, long cost) {
        // The cost is appended as the raw long it was given, with no unit added or converted.
        IKLog.i("ConnStateObserver", "onConnectCanceled--->addr:" + address.toString() + "--->cost:" + cost, new Object[0]);
    }

    @Override
    public void onConnectFailed(Throwable cause, long cost) {
        // A cause with no message is logged as the text "null", because concatenation turns a null
        // String into "null".
        IKLog.i("ConnStateObserver", "onConnectFailed--->cause:" + cause.getMessage() + "--->cost:" + cost, new Object[0]);
    }

    @Override
    public void onConnectStart() {
        IKLog.i("ConnStateObserver", "onConnectStart", new Object[0]);
    }

    @Override
    public void onConnectSuccess(Address address, long cost) {
        IKLog.i("ConnStateObserver", "onConnectSuccess--->addr:" + address.toString() + "--->cost:" + cost, new Object[0]);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        IKLog.i("ConnStateObserver", "onExceptionCaught--->cause:" + cause.getMessage(), new Object[0]);
    }

    @Override
    public void onShutdown() {
        IKLog.i("ConnStateObserver", "onShutdown", new Object[0]);
    }

    @Override
    public void onUserEvent(Object event) {
        // The event is logged as its Gson JSON form rather than toString, so what is shown depends
        // on the event's serialized fields.
        IKLog.i("ConnStateObserver", "onUserEvent--->event:" + GsonManager.getInstance().toJson(event), new Object[0]);
    }
}
