/*
 * Relays every ConnStateObserver callback to each observer registered at the moment of the call,
 * passing the arguments through unchanged. The callbacks cover connect, handshake, login, channel
 * activity, reads, exceptions, user events and shutdown. Observers live in a copy-on-write set, so
 * registration and dispatch may happen on different threads, duplicates are ignored, and each loop
 * walks a snapshot in insertion order. A registered null is skipped. No callback catches
 * exceptions, so one observer throwing ends that dispatch for the rest.
 */
package com.wellara.luban.tcpping.conn.obs;

import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ConnStateDispatcher implements ConnStateObserver {

    /**
     * 观察者
     */
    private final CopyOnWriteArraySet<ConnStateObserver> mObservers =
            new CopyOnWriteArraySet<>();

    /**
     * Each add or remove copies the backing array, which suits a small observer list that is read
     * on every event.
     */
    public void addObserver(ConnStateObserver observer) {
        mObservers.add(observer);
    }

    /**
     * An observer removed while a dispatch is running still receives that event, because the loop
     * holds the earlier snapshot.
     */
    public void removeObserver(ConnStateObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Empties the set but leaves the dispatcher usable, so observers can be added again
     * afterwards.
     */
    public void clearObservers() {
        mObservers.clear();
    }

    @Override
    public void onShutdown() {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onShutdown();
            }
        }
    }

    /**
     * Connect callbacks carry the target host and port, and success and cancel also carry the user
     * id, exactly as the caller gave them.
     */
    @Override
    public void onConnectStart(String host, int port) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onConnectStart(host, port);
            }
        }
    }

    @Override
    public void onConnectSuccess(String host, int port, long uid) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onConnectSuccess(host, port, uid);
            }
        }
    }

    @Override
    public void onConnectCanceled(String host, int port, long uid) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onConnectCanceled(host, port, uid);
            }
        }
    }

    @Override
    public void onConnectFailed(Throwable cause, long uid) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onConnectFailed(cause, uid);
            }
        }
    }


    @Override
    public void onConnectTimeout(Throwable cause, long uid) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onConnectTimeout(cause, uid);
            }
        }
    }

    /**
     * ChannelStateObserver calls onChannelActive, onChannelInActive, onChannelRead,
     * onExceptionCaught and onUserEvent on the dispatcher it was given, as Netty reports each
     * event.
     */
    @Override
    public void onChannelActive() {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onChannelActive();
            }
        }
    }

    @Override
    public void onChannelInActive() {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onChannelInActive();
            }
        }
    }

    /**
     * Login callbacks identify the user by uid only; onLoginStart takes no arguments.
     */
    @Override
    public void onLoginStart() {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onLoginStart();
            }
        }
    }

    @Override
    public void onLoginSuccess(long uid) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onLoginSuccess(uid);
            }
        }
    }

    @Override
    public void onLoginFailed(long uid) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onLoginFailed(uid);
            }
        }
    }

    /**
     * The handshake start and timeout callbacks carry only the uid, while success, failure and
     * cancel pass both the uid and the session as longs.
     */
    @Override
    public void onHandshakeStart(long uid) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onHandshakeStart(uid);
            }
        }
    }

    @Override
    public void onHandshakeSuccess(long uid, long session) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onHandshakeSuccess(uid, session);
            }
        }
    }

    @Override
    public void onHandshakeFailed(long uid, long session) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onHandshakeFailed(uid, session);
            }
        }
    }

    @Override
    public void onChannelRead(InkeProtocol msg) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onChannelRead(msg);
            }
        }
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onExceptionCaught(cause);
            }
        }
    }

    @Override
    public void onHandshakeCancel(long uid, long session) {

        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onHandshakeCancel(uid, session);
            }
        }
    }

    @Override
    public void onLoginCancel(long uid) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onLoginCancel(uid);
            }
        }
    }

    @Override
    public void onHandshakeTimeout(long uid) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onHandshakeTimeout(uid);
            }
        }
    }

    @Override
    public void onLoginTimeout(long uid) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onLoginTimeout(uid);
            }
        }
    }

    /**
     * evt can be any object fired into the pipeline, such as EncryptBody.EncryptFailEvent, so each
     * observer has to check its type before using it.
     */
    @Override
    public void onUserEvent(Object evt) {
        for (ConnStateObserver observer : mObservers) {
            if (observer != null) {
                observer.onUserEvent(evt);
            }
        }
    }


}
