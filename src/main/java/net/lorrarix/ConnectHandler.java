package net.lorrarix;

import app.connection.ConnectionManager;
import app.connection2.Connection;
import app.net.protocol.ChannelEvents;
import app.net.protocol.ChannelListener;
import app.net.protocol.Packet;
import app.net.protocol.address.Address;
import net.lanmetro.ExponentialBackoff;

public class ConnectHandler extends ConnectionHolder implements ChannelListener {
    public final ExponentialBackoff backoff;

    public ConnectHandler(int initialDelay, float multiplier, int maxDelay) {
        backoff = new ExponentialBackoff(initialDelay, multiplier, maxDelay);
    }

    @Override
    public void attach(Connection connection) {
        super.attach(connection);
        connection.addListener2(this);
    }

    @Override
    public void onConnectSuccess(Address addr, long costTime) {
        backoff.reset();
    }

    @Override
    public void onShutdown() {
        backoff.reset();
        backoff.cancel();
    }

    @Override
    public void send(final String text) {
        backoff.throttle(ConnectionManager.getScheduler(), () -> getConnection().connect(text));
    }

    @Override
    public void onChannelActive() {
        ChannelEvents.notifyChannelActive(this);
    }

    @Override
    public void onChannelInActive() {
        ChannelEvents.notifyChannelInactive(this);
    }

    @Override
    public void onChannelRead(Packet pkt) {
        ChannelEvents.notifyChannelRead(this, pkt);
    }

    @Override
    public void onConnectCanceled(Address address, long cost) {
        ChannelEvents.notifyConnectCanceled(this, address, cost);
    }

    @Override
    public void onConnectFailed(Throwable err, long cost) {
        ChannelEvents.notifyConnectFailed(this, err, cost);
    }

    @Override
    public void onConnectStart() {
        ChannelEvents.notifyConnectStart(this);
    }

    @Override
    public void onExceptionCaught(Throwable err) {
        ChannelEvents.notifyExceptionCaught(this, err);
    }

    @Override
    public void onUserEvent(Object event) {
        ChannelEvents.notifyUserEvent(this, event);
    }
}
