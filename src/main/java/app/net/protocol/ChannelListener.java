/*
 * Callback contract for a channel's lifecycle: connect start, success, failure and cancel with
 * elapsed nanoseconds, activation and deactivation, each read Packet, caught exceptions, user
 * events and shutdown.
 */
package app.net.protocol;

import app.net.protocol.address.Address;

public interface ChannelListener {

    void onChannelActive();

    void onChannelInActive();

    void onChannelRead(Packet packet);

    void onConnectCanceled(Address address, long elapsedNs);

    void onConnectFailed(Throwable cause, long elapsedNs);

    void onConnectStart();

    void onConnectSuccess(Address address, long elapsedNs);

    void onExceptionCaught(Throwable cause);

    void onShutdown();

    void onUserEvent(Object event);
}
