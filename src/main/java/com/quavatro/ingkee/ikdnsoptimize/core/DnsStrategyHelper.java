/*
 * Switches between a normal and an adaptive DNS strategy. The adaptive strategy registers an
 * HttpEventListener observer factory whose per-call observer remembers the IP a call connected to,
 * or failed to connect to. When such a call then fails with a timeout or a connect exception on an
 * IP that AppPingHelper had chosen, the observer drops that choice. It also marks pooled
 * connections to that IP so they take no new streams. apply undoes the current strategy before
 * adopting the new one.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

import android.util.Log;

import com.quavatro.ingkee.network.quality.HttpEventListener;
import com.quavatro.ingkee.network.quality.observer.HttpEventObserver;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.Deque;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.connection.RealConnection;

public class DnsStrategyHelper {
    private static final String TAG = "DnsStrategyHelper";

    public static final int STRATEGY_NORMAL = 1;
    public static final int STRATEGY_ADAPTION = 2;

    private static final DnsStrategyHelper sInstance = new DnsStrategyHelper();

    public static DnsStrategyHelper getInstance() {
        return sInstance;
    }

    private HttpEventObserver.Factory mHttpEventObserverFactory;
    /**
     * Starts at 0, which matches neither constant, so the first valid apply always adopts.
     */
    private volatile int mStrategy ;

    private DnsStrategyHelper() {

    }

    public void apply(int strategy) {
        if (!isValidStrategy(strategy)) {
            Log.e(TAG, "no such strategy, your strategy: " + strategy);
            return;
        }

        // Re-applying the same strategy returns early, so a second factory is never registered for
        // it.
        if (mStrategy == strategy) {
            return;
        }

        // The old value is abolished before mStrategy changes, so the old factory is unregistered
        // before a new one is registered.
        abolish(mStrategy);
        mStrategy = strategy;
        adopt(mStrategy);
    }

    private void abolish(int oldStrategy) {
        if (oldStrategy == STRATEGY_ADAPTION) {
            HttpEventListener.unregisterObserverFactory(mHttpEventObserverFactory);
            mHttpEventObserverFactory = null;
        }
    }

    private void adopt(int newStrategy) {
        if (newStrategy == STRATEGY_ADAPTION) {
            // The factory makes a new observer for each call, so mIpAddress belongs to one call
            // only.
            mHttpEventObserverFactory = new HttpEventObserver.Factory() {

                @Override
                public HttpEventObserver create(final Call call) {
                    return new HttpEventObserver() {
                        private String mIpAddress;

                        @Override
                        public void connectionAcquired(Call call, Connection connection) {
                            // The user flag and the strategy are checked at event time, because
                            // either may change after this observer was created.
                            if (DnsConfigHelper.getInstance().isEnableDNS() && mStrategy == STRATEGY_ADAPTION) {
                                mIpAddress = getAddress(connection);
                            }
                        }

                        @Override
                        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
                            if (DnsConfigHelper.getInstance().isEnableDNS() && mStrategy == STRATEGY_ADAPTION) {
                                // Records the address of a failed attempt; a later successful
                                // connectionAcquired overwrites it.
                                mIpAddress = getAddress(inetSocketAddress);
                            }
                        }

                        @Override
                        public void callFailed(Call call, IOException ioe) {
                            if (DnsConfigHelper.getInstance().isEnableDNS() && mStrategy == STRATEGY_ADAPTION) {
                                // Only timeouts and connect exceptions count; other IOExceptions
                                // leave the chosen IP in place.
                                if (ioe instanceof SocketTimeoutException || ioe instanceof ConnectException) {
                                    String hostName = getHost(call);
                                    // isSelectedHostIp returns false for a null host or IP, so
                                    // calls that never reached an address change nothing.
                                    if (AppPingHelper.getInstance().isSelectedHostIp(hostName, mIpAddress)) {
                                        AppPingHelper.getInstance().removeHostIp(hostName, mIpAddress);
                                        // Removing the record alone would leave pooled connections
                                        // to the failing IP serving later requests, so they are
                                        // marked as well.
                                        markNoNewStreams(mIpAddress);
                                    }
                                }
                            }
                        }

                        private void markNoNewStreams(String ip) {
                            OkHttpClient okHttpClient = DnsConfigHelper.getInstance().getOkHttpClient();
                            if (okHttpClient == null) {
                                return;
                            }

                            ConnectionPool connectionPool = okHttpClient.connectionPool();
                            if (connectionPool == null) {
                                return;
                            }

                            try {
                                // Reads OkHttp's private connections deque and each connection's
                                // noNewStreams field by reflection. This relies on those field
                                // names in the OkHttp version in use.
                                Field field = connectionPool.getClass().getDeclaredField("connections");
                                field.setAccessible(true);
                                Deque<RealConnection> connections = (Deque<RealConnection>) field.get(connectionPool);
                                for (RealConnection realConnection : connections) {
                                    if (realConnection == null) {
                                        continue;
                                    }

                                    String connIp = getAddress(realConnection);
                                    if (connIp != null && connIp.equals(ip)) {
                                        field = realConnection.getClass().getDeclaredField("noNewStreams");
                                        field.setAccessible(true);
                                        // With noNewStreams set, the connection takes no new
                                        // streams, so the pool will not hand it out again.
                                        field.set(realConnection, true);
                                    }
                                }
                            } catch (Throwable e) {
                                // If any reflective step fails, such as a missing field or a bad
                                // cast, the fallback is evictAll, which closes all idle pooled
                                // connections.
                                connectionPool.evictAll();
                                e.printStackTrace();
                            }

                        }

                        private String getHost(Call call) {
                            return call != null && call.request() != null && call.request().url() != null ? call.request().url().host() : null;
                        }

                        private String getAddress(Connection connection) {
                            // The route may be null, in which case no address is recorded.
                            return connection.route() != null ? getAddress(connection.route().socketAddress()) : null;
                        }

                        private String getAddress(InetSocketAddress inetSocketAddress) {
                            // getHostAddress gives the textual IP, which is compared against the
                            // IP strings stored by AppPingHelper.
                            return inetSocketAddress != null && inetSocketAddress.getAddress() != null ? inetSocketAddress.getAddress().getHostAddress() : null;
                        }
                    };
                }
            };
            HttpEventListener.registerObserverFactory(mHttpEventObserverFactory);
        }
    }

    private boolean isValidStrategy(int strategy) {
        return strategy == STRATEGY_NORMAL || strategy == STRATEGY_ADAPTION;
    }
}
