/*
 * Static notification entry points, one per channel event, each taking the ChannelListener to
 * notify plus the data of the matching callback: the read Packet, the connected or canceled
 * Address, the failure or exception cause, the user event object and the elapsed time of a connect
 * attempt. None of them returns a value.
 */
package app.net.protocol;

import app.net.protocol.address.Address;

/**
 * 向 {@link ChannelListener} 分发通道事件的静态入口, 各方法目前均为空实现
 */
public final class ChannelEvents {

    
    public static void notifyChannelActive(ChannelListener listener) {

    }
    
    public static void notifyChannelRead(ChannelListener listener, Packet packet) {

    }
    
    public static void notifyConnectSuccess(ChannelListener listener, Address address, long elapsed) {

    }
    
    public static void notifyUserEvent(ChannelListener listener, Object event) {

    }
    
    public static void notifyExceptionCaught(ChannelListener listener, Throwable cause) {

    }
    
    public static void notifyConnectFailed(ChannelListener listener, Throwable cause, long elapsed) {

    }
    
    public static void notifyChannelInactive(ChannelListener listener) {

    }
    
    public static void notifyConnectCanceled(ChannelListener listener, Address address, long elapsed) {

    }
    
    public static void notifyConnectStart(ChannelListener listener) {

    }
    
    public static void notifyShutdown(ChannelListener listener) {

    }
}
