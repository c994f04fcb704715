/*
 * Keeps a connection's channels alive by checking them and asking the connection to reconnect.
 * watch binds one connection at a time, releases any previous one, and then registers four things:
 * a pool observer, a status observer on each current channel, a one-second fixed-rate check on the
 * given scheduler, and an app foreground listener; stop removes all four. Channel close events,
 * foreground events and the periodic task all call checkChannelActive. That check reconnects the
 * whole connection when nothing is active, and otherwise reconnects each known channel type that
 * is missing or inactive. Timeout user events reconnect their own type directly. Two id sets
 * prevent registering an observer twice.
 */
package com.wellara.luban.comm.conn.conn.action.keepalive;

import android.text.TextUtils;

import com.syvoria.utils.iklifecycle.ForeBackgroundListener;
import com.syvoria.utils.iklifecycle.IKLifecycleMonitor;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelCloseEvent;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.channel.factory.InKeConnChannelFactoryLoader;
import com.wellara.luban.comm.conn.conn.channel.pool.InKeConnChannelPool;
import com.wellara.luban.comm.conn.conn.channel.status.InKeConnChannelStatusObserver;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.core.util.time.TimeoutEvent;
import com.wellara.luban.comm.facade.config.IpManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class KeepConnectionActive implements KeepActive {

    private final static String TAG = "KeepConnectionActive";
    /**
     * Connection being watched, or null when idle; it is written only inside the synchronized
     * watch and stop.
     */
    private Connection mConnection;
    /**
     * Handle of the periodic check task, guarded by mLiveCheckFutureLock.
     */
    private ScheduledFuture<?> mLiveCheckFuture;
    private final Object mLiveCheckFutureLock = new Object();
    /**
     * Ids of channels that already have the status observer, so a channel is never registered
     * twice.
     */
    private final Set<String> mObserveChannels = new HashSet<>();
    /**
     * Pools that already have the pool observer, keyed by the pool's hashCode as text.
     */
    private final Set<String> mObserveChannelPools = new HashSet<>();
    /**
     * Listener objects are built once, so the exact same instances can be unregistered later.
     */
    private final ForeBackgroundListener mForBackgroundObserver = genForeBackgroundObserver();
    private final InKeConnChannelStatusObserver mStatusObserver = genChannelStatusObserver();
    private final InKeConnChannelPool.InKeConnChannelPoolObserver mChannelPoolObserver = genChannelPoolObserver();
    private final ScheduledExecutorService mScheduler;

    public KeepConnectionActive(ScheduledExecutorService scheduler) {
        mScheduler = scheduler;
    }

    /**
     * 监视 channel 活性
     */
    @Override
    public synchronized void watch(Connection connection) {
        // Watching the same connection again is a no-op, so repeated calls neither reschedule nor
        // re-register.
        if (mConnection == connection) {
            return;
        }
        // When switching connections, everything is detached from the old one first; mConnection
        // is simply overwritten next.
        if (mConnection != null) {
            stop(mConnection);
        }
        mConnection = connection;
        InKeConnChannelPool channelPool = connection.getChannelPool();
        // Channels already in the pool are observed now, and later additions arrive through the
        // pool observer.
        Collection<InKeConnChannel> channels = channelPool.getAll().values();
        observerChannelPool(channelPool);
        observerChannels(channels);
        observeChannelActivePeriodically();
        observeChannelActiveWhenOnForeground();
    }

    @Override
    public synchronized void stop() {
        if (mConnection == null) {
            return;
        }
        // The field is cleared before detaching, so the periodic check and the timeout handler see
        // null and stop acting.
        Connection connection = mConnection;
        mConnection = null;
        stop(connection);
    }

    /**
     * Detach helper shared by stop() and by watch() when switching connections; it leaves
     * mConnection untouched.
     */
    private void stop(Connection connection) {
        InKeConnChannelPool channelPool = connection.getChannelPool();
        Collection<InKeConnChannel> channels = channelPool.getAll().values();
        stopChannelPoolObserving(channelPool);
        stopChannelsObserving(channels);
        stopChannelActivePeriodicallyObserving();
        stopChannelActiveObservingWhenOnForeground();
    }

    /**
     * 检测 active channel
     */
    private synchronized void checkChannelActive() {
        // Runs on the scheduler thread, on channel close and on foreground; synchronized with
        // watch and stop so the connection cannot change during a check.
        Connection connection = mConnection;
        if (connection == null) {
            return;
        }
        if (connection.isShutdown()) {
            /* 用户主动断开长连接/销毁长连接 */
            return;
        }
        // With no active channel the whole connection is reconnected using its uid; without a uid
        // this round does nothing and the next tick tries again.
        if (!connection.isActive()) {
            UInt64 uid = connection.getUid();
            if (uid != null) {
                // 如果所有的连接都失效了，尝试重新连接
                ConnLog.d(TAG, "all channels are inactive, now try to reconnect");
                connection.connect(uid);
            }
            return;
        }
        Map<String, InKeConnChannel> channelMap = connection.getChannelPool().getAll(); //获取所有的channel
        // Loops over the types known to the factory loader, not over the pool, so a type with no
        // channel at all is also reconnected. Example: the loader has A and B, and the pool has
        // only an active A; B is null, so B is reconnected unless IpManager.isEmpty(B) is true.
        for (String poolKey : InKeConnChannelFactoryLoader.find().keySet()) {
            if (TextUtils.isEmpty(poolKey)) {
                continue;
            }
            InKeConnChannel channel = channelMap.get(poolKey);
            if (channel != null && channel.isActive()) {
                continue;
            }
            if (IpManager.isEmpty(poolKey)) {
                continue;
            }
            // 如果当前对应类型的连接失效了，尝试重新连接
            ConnLog.d(TAG, String.format("%s channel is inactive, now reconnect", poolKey));
            connection.reconnect(poolKey);
        }
    }

    private void observerChannelPool(InKeConnChannelPool channelPool) {
        // The check-and-add under the lock makes registration happen once per pool id; addObserver
        // itself runs outside the lock.
        String channelPoolId = String.valueOf(channelPool.hashCode());
        synchronized (mObserveChannelPools) {
            if (mObserveChannelPools.contains(channelPoolId)) {
                return;
            }
            mObserveChannelPools.add(channelPoolId);
        }
        channelPool.addObserver(mChannelPoolObserver);
    }

    private void observerChannels(Collection<InKeConnChannel> channels) {
        for (InKeConnChannel channel : channels) {
            if (channel == null) {
                continue;
            }
            observeChannel(channel);
        }
    }

    private void observeChannel(InKeConnChannel channel) {
        // Same once-per-id rule as for pools, here keyed by the channel's own id.
        String channelId = channel.getId();
        synchronized (mObserveChannels) {
            if (mObserveChannels.contains(channelId)) {
                return;
            }
            mObserveChannels.add(channelId);
        }
        channel.registerStatusObserver(mStatusObserver);
    }

    private void observeChannelActivePeriodically() {
        synchronized (mLiveCheckFutureLock) {
            // Any earlier task is cancelled before rescheduling, so each watcher runs only one
            // periodic check: first after one second, then every second.
            ConnUtils.cancelFuture(mLiveCheckFuture);
            // Under scheduleAtFixedRate, an exception escaping checkChannelActive suppresses all
            // later runs.
            mLiveCheckFuture = mScheduler.scheduleAtFixedRate(this::checkChannelActive,
                    1, 1, TimeUnit.SECONDS);
        }
    }

    private void observeChannelActiveWhenOnForeground() {
        IKLifecycleMonitor.getInstance().registerForeBackgroundListener(mForBackgroundObserver);
    }

    private void stopChannelActiveObservingWhenOnForeground() {
        IKLifecycleMonitor.getInstance().unregisterForeBackgroundListener(mForBackgroundObserver);
    }

    /**
     * Called on pool removal; it forgets only this id, so a re-added channel can be observed
     * again.
     */
    private void stopChannelObserving(InKeConnChannel channel) {
        String channelId = channel.getId();
        channel.unregisterStatusObserver(mStatusObserver);
        synchronized (mObserveChannels) {
            mObserveChannels.remove(channelId);
        }
    }

    /**
     * Unregisters each given channel, then clears every recorded id at once, not only those of
     * these channels.
     */
    private void stopChannelsObserving(Collection<InKeConnChannel> channels) {
        for (InKeConnChannel channel : channels) {
            if (channel == null) continue;
            channel.unregisterStatusObserver(mStatusObserver);
        }
        synchronized (mObserveChannels) {
            mObserveChannels.clear();
        }
    }

    /**
     * Removes the observer and then the pool's id, so watching this pool again registers afresh.
     */
    private void stopChannelPoolObserving(InKeConnChannelPool channelPool) {
        String channelPoolId = String.valueOf(channelPool.hashCode());
        channelPool.removeObserver(mChannelPoolObserver);
        synchronized (mObserveChannelPools) {
            mObserveChannelPools.remove(channelPoolId);
        }
    }

    private void stopChannelActivePeriodicallyObserving() {
        synchronized (mLiveCheckFutureLock) {
            // The cancelled handle stays in the field until the next periodic setup replaces it.
            ConnUtils.cancelFuture(mLiveCheckFuture);
        }
    }

    private InKeConnChannelStatusObserver genChannelStatusObserver() {
        return new InKeConnChannelStatusObserver() {

            @Override
            public void onChannelClose(InKeChannelCloseEvent closeEvent) {
                // Any channel closing triggers a full check rather than a reconnect of just that
                // channel.
                checkChannelActive();
            }

            @Override
            public void onUserEvent(Object event) {
                // A timeout reconnects its own type at once, skipping the per-type checks and the
                // monitor lock used by checkChannelActive.
                if (event instanceof TimeoutEvent) {
                    String type = ((TimeoutEvent) event).type;
                    Connection connection = mConnection;
                    if (connection != null && !connection.isShutdown()) {
                        ConnLog.w(TAG, String.format("\u2757\ufe0f\u2757\ufe0f watch timeout event: %s, try " +
                                "reconnect %s ...", event, type));
                        connection.reconnect(type);
                    }
                }
            }
        };
    }

    private ForeBackgroundListener genForeBackgroundObserver() {
        return new ForeBackgroundListener() {

            @Override
            public void onForeground() {
                // Returning to the foreground checks immediately instead of waiting for the next
                // tick.
                checkChannelActive();
            }

            @Override
            public void onBackground() {
            }
        };
    }

    private InKeConnChannelPool.InKeConnChannelPoolObserver genChannelPoolObserver() {
        return new InKeConnChannelPool.InKeConnChannelPoolObserver() {

            @Override
            public void onChannelAdded(InKeConnChannel channel) {
                // New pool channels get the status observer; duplicate ids are ignored by
                // observeChannel.
                observeChannel(channel);
            }

            @Override
            public void onChannelRemoved(InKeConnChannel channel) {
                stopChannelObserving(channel);
            }
        };
    }
}
