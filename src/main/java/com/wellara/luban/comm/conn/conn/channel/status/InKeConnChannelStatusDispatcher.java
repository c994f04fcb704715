/*
 * Fans connection-lifecycle events (connect, handshake, login, logout) out to the observers held
 * in the inherited mReceivers collection. Each dispatch method walks that collection and calls the
 * matching callback only on receivers that implement InKeConnChannelStatusObserver. Other
 * receivers are skipped silently.
 */
package com.wellara.luban.comm.conn.conn.channel.status;

import com.wellara.luban.comm.conn.channel.status.InKeChannelStatusDispatcher;
import com.wellara.luban.comm.conn.channel.status.InKeChannelStatusObserver;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectCancelResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectFailResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectSuccessResult;
import com.wellara.luban.comm.conn.conn.channel.action.handshake.event.HandshakeResultEvent;
import com.wellara.luban.comm.conn.conn.channel.action.login.event.LoginResultEvent;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public class InKeConnChannelStatusDispatcher extends InKeChannelStatusDispatcher {

    /**
     * This overloads the inherited method with a narrower parameter type rather than overriding
     * it, so plain base observers can still be registered, which is why every dispatch below
     * checks the type.
     */
    public void addObserver(InKeConnChannelStatusObserver observer) {
        super.addObserver(observer);
    }

    public void removeObserver(InKeConnChannelStatusObserver observer) {
        super.removeObserver(observer);
    }

    /**
     * Receivers that are only the base observer type are skipped here and in every dispatch below.
     */
    public void dispatchConnectStart(ConnSocketAddress addr) {
        for (InKeChannelStatusObserver observer : mReceivers) {
            if (observer instanceof InKeConnChannelStatusObserver) {
                ((InKeConnChannelStatusObserver) observer).onConnectStart(addr);
            }
        }
    }

    public void dispatchConnectSuccess(ConnectSuccessResult connectSuccessResult) {
        for (InKeChannelStatusObserver observer : mReceivers) {
            if (observer instanceof InKeConnChannelStatusObserver) {
                ((InKeConnChannelStatusObserver) observer).onConnectSuccess(connectSuccessResult);
            }
        }
    }

    /**
     * The fail and cancel results reach separate callbacks, so an observer must handle both to see
     * every connect attempt that did not succeed.
     */
    public void dispatchConnectFailed(ConnectFailResult connectFailEvent) {
        for (InKeChannelStatusObserver observer : mReceivers) {
            if (observer instanceof InKeConnChannelStatusObserver) {
                ((InKeConnChannelStatusObserver) observer).onConnectFailed(connectFailEvent);
            }
        }
    }

    public void dispatchConnectCanceled(ConnectCancelResult connectCancelEvent) {
        for (InKeChannelStatusObserver observer : mReceivers) {
            if (observer instanceof InKeConnChannelStatusObserver) {
                ((InKeConnChannelStatusObserver) observer).onConnectCanceled(connectCancelEvent);
            }
        }
    }

    /**
     * Unlike the connect callbacks, the handshake and login start events carry the user id
     * alongside the address.
     */
    public void onHandshakeStart(long uid, ConnSocketAddress addr) {
        for (InKeChannelStatusObserver observer : mReceivers) {
            if (observer instanceof InKeConnChannelStatusObserver) {
                ((InKeConnChannelStatusObserver) observer).onHandshakeStart(uid, addr);
            }
        }
    }

    /**
     * Success and failure share the HandshakeResultEvent type; which of the two callbacks fires is
     * decided solely by which method the caller invokes.
     */
    public void onHandshakeSuccess(HandshakeResultEvent event) {
        for (InKeChannelStatusObserver observer : mReceivers) {
            if (observer instanceof InKeConnChannelStatusObserver) {
                ((InKeConnChannelStatusObserver) observer).onHandshakeSuccess(event);
            }
        }
    }

    /**
     * Walks the same receivers as onHandshakeSuccess but calls onHandshakeFailed on them.
     */
    public void onHandshakeFailed(HandshakeResultEvent event) {
        for (InKeChannelStatusObserver observer : mReceivers) {
            if (observer instanceof InKeConnChannelStatusObserver) {
                ((InKeConnChannelStatusObserver) observer).onHandshakeFailed(event);
            }
        }
    }

    /**
     * Passes the uid and address straight to each matching receiver's onLoginStart.
     */
    public void dispatchLoginStart(long uid, ConnSocketAddress addr) {
        for (InKeChannelStatusObserver observer : mReceivers) {
            if (observer instanceof InKeConnChannelStatusObserver) {
                ((InKeConnChannelStatusObserver) observer).onLoginStart(uid, addr);
            }
        }
    }

    /**
     * Login success and failure likewise share LoginResultEvent, split only by the method called.
     */
    public void dispatchLoginSuccess(LoginResultEvent event) {
        for (InKeChannelStatusObserver observer : mReceivers) {
            if (observer instanceof InKeConnChannelStatusObserver) {
                ((InKeConnChannelStatusObserver) observer).onLoginSuccess(event);
            }
        }
    }

    public void dispatchLoginFailed(LoginResultEvent resultEvent) {
        for (InKeChannelStatusObserver observer : mReceivers) {
            if (observer instanceof InKeConnChannelStatusObserver) {
                ((InKeConnChannelStatusObserver) observer).onLoginFailed(resultEvent);
            }
        }
    }

    /**
     * Logout has only a success notification, delivered with the uid and address.
     */
    public void dispatchLogoutSuccess(long uid, ConnSocketAddress  addr) {
        for (InKeChannelStatusObserver observer : mReceivers) {
            if (observer instanceof InKeConnChannelStatusObserver) {
                ((InKeConnChannelStatusObserver) observer).onLogoutSuccess(uid, addr);
            }
        }
    }
}
