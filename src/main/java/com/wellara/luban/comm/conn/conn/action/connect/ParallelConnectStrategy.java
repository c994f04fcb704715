/*
 * Connects a Connection's channels by racing several addresses per channel type on the IO thread
 * pool and keeping the first channel that opens. connectAllType starts connect for each type
 * registered with the factory loader and keeps the pending types in mConnectingAll. For each type,
 * the per-address callbacks share one AtomicInteger of outstanding attempts and one AtomicBoolean
 * that marks the winner. While a connect-all round is active, failure and cancel records build up;
 * when the last type finishes without success, the round reports either failure or cancellation to
 * the Connection. Methods that change round state synchronize on the strategy instance, and
 * cancel() sets a flag that blocks new attempts and closes channels that open afterwards.
 */
package com.wellara.luban.comm.conn.conn.action.connect;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.channel.InKeChannelInterface;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectFailedEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectStartEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectSuccessEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectCancelResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectFailResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectSuccessResult;
import com.wellara.luban.comm.conn.conn.address.ConnAddressProvider;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.channel.factory.InKeConnChannelFactory;
import com.wellara.luban.comm.conn.conn.channel.factory.InKeConnChannelFactoryLoader;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.quavatro.ingkee.base.utils.concurrent.InkeThreadPoolExecutor;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 客户端主动发起连接,每种类型的渠道仅建立1条连接,多IP并发连接,并选择IP连接最快的作为长连接
 * */
public class ParallelConnectStrategy implements ConnectStrategy {

    private static final String TAG = "ParallelConnectStrategy";

    /**
     * Count handed to the address provider in selectAddresses as the number of addresses to race
     * for one channel type.
     */
    private static final int MAX_PARALLEL_CONNECT_COUNT_PER_TYPE = 4;

    /**
     * 带有volatile, 非null则表示正在连接
     * 此集合内的值会动态减少
     */
    private volatile Set<String> mConnectingAll = null;

    /**
     * 每种类型渠道会保持一条长连接,建立此长连接时的状态
     */
    final ConcurrentHashMap<String, Boolean> mConnectingStatus = new ConcurrentHashMap<>();
    /**
     * Set only by cancel(), and nothing in this class sets it back, so once cancelled every later
     * connect or connectAllType returns at once.
     */
    private final AtomicBoolean isCancelAll = new AtomicBoolean(false);
    /** 一次性连接所有类型的渠道的失败记录*/
    final CopyOnWriteArrayList<ConnectFailResult> mFailedRecords = new CopyOnWriteArrayList<>();
    /** 一次性连接所有类型的渠道的取消记录*/
    final CopyOnWriteArrayList<ConnectCancelResult> mCancelRecords = new CopyOnWriteArrayList<>();

    private final ConnAddressProvider mIpProvider;

    public ParallelConnectStrategy(ConnAddressProvider provider) {
        this.mIpProvider = provider;
    }

    @Override
    public synchronized void connectAllType(final Connection connection, final UInt64 serviceID) {
        if (isCancelled()) {
            return;
        }
        if (isConnectingAll()) {
            return;
        }

        // The key set of registered factories decides which types join the round; with none
        // registered, nothing is tracked or reported.
        Set<String> set = InKeConnChannelFactoryLoader.find().keySet();
        if (set.isEmpty()) {
            return;
        }

        ConnLog.d(TAG, String.format("connect all: %s", set));
        // The copy is installed before any connect call, so each connect finds its own type
        // pending and records its results into the round.
        mConnectingAll = new HashSet<>(set);
        for (String type : set) {
            connect(connection, serviceID, type);
        }

    }

    @Override
    public synchronized void connect(final Connection connection, final UInt64 serviceID, final String channelType) {
        if (isCancelled()) {
            ConnLog.d(TAG, String.format("connect %s is cancelled", channelType));
            return;
        }

        // A type whose batch is still running is skipped, so each type has at most one batch of
        // parallel attempts at a time.
        if (isConnecting(channelType)) {
            ConnLog.d(TAG, String.format("connect %s is connecting, so cancel", channelType));
            return;
        }

        final InKeConnChannelFactory factory = InKeConnChannelFactoryLoader.find(channelType);
        if (factory == null) {
            ConnLog.e(TAG, String.format("no channel factory, connect %s failed", channelType));
            return;
        }

        //辅助统计(逻辑只支持1种渠道)
        if (mConnectingAll == null) {
            //防止先走connect
            Set<String> s = InKeConnChannelFactoryLoader.supportTypes();
            // When connect is called directly and the loader supports exactly this one type, a
            // one-element round is set up so the finish and reporting logic still reaches the
            // Connection. With two or more supported types, a direct connect records nothing for
            // any round.
            if (s.contains(channelType) && (s.size() == 1)) {
                CopyOnWriteArraySet<String> set = new CopyOnWriteArraySet<>();
                set.add(channelType);
                mConnectingAll = set;
            }
        }

        final ConnectionConfiguration config = ConfigurationManager.getConfig();
        List<ConnSocketAddress> addresses = selectAddresses(channelType);
        // The start event goes out before the network check, so listeners see a start even when
        // the attempt fails at once.
        dispatchChannelConnectStartEvent(connection, channelType, addresses);

        if (!ConnUtils.isNetworkConnected(ConfigurationManager.getAppContext())) {
            ConnLog.i(TAG, String.format("网络未连接, connect %s failed", channelType));
            // With no network, an empty address list yields one failure against the empty address;
            // otherwise there is one NoNetWorkException failure per address with latency 0. All of
            // them are sent in a single failed event.
            if (addresses.isEmpty()) {
                final ConnectFailResult failed = new ConnectFailResult(channelType, ConnSocketAddress.emptyAddress, new InkeConnException.NoNetWorkException(), 0);
                dispatchChannelConnectFailedEvent(connection, channelType, failed);
                runWhenConnectingAll(channelType, () -> mFailedRecords.add(failed));
            } else {
                final List<ConnectFailResult> failedRecords = new ArrayList<>();
                for (ConnSocketAddress address : addresses) {
                    final ConnectFailResult failed = new ConnectFailResult(channelType, address, new InkeConnException.NoNetWorkException(), 0);
                    failedRecords.add(failed);
                    runWhenConnectingAll(channelType, () -> mFailedRecords.add(failed));
                }
                dispatchChannelConnectFailedEvent(connection, channelType, failedRecords);
            }
            // Finishing the type here lets a connect-all round complete, because no channel
            // callback will ever run for this type.
            runWhenConnectAllFinished(channelType, () -> onConnectNoSuccess(connection));
            return;
        }

        if (addresses.isEmpty()) {
            ConnLog.i(TAG, String.format("empty addresses, connect %s failed", channelType));

            final ConnectFailResult failed = new ConnectFailResult(channelType, ConnSocketAddress.emptyAddress, new InkeConnException("empty addresses"), 0);
            dispatchChannelConnectFailedEvent(connection, channelType, failed);
            runWhenConnectingAll(channelType, () -> mFailedRecords.add(failed));
            runWhenConnectAllFinished(channelType, () -> onConnectNoSuccess(connection));
            return;
        }

        // Each address callback that gets past its early-return check decrements this counter, and
        // the batch ends when it reaches zero. For example, 3 addresses and 3 failures give 2, 1,
        // 0, and only the third failure reports.
        final AtomicInteger connectCount = new AtomicInteger(addresses.size());
        final AtomicBoolean isBatchSuccess = new AtomicBoolean(false);
        final InkeThreadPoolExecutor executor = ThreadPools.IO_THREAD_POOL.get();

        ConnLog.i(TAG, String.format("[%s] ready to connect -> %s", channelType, addresses));
        // Marked before submitting, so a concurrent connect for this type is refused while its
        // attempts run.
        mConnectingStatus.put(channelType, true);

        for (final ConnSocketAddress address : addresses) {
            executor.submit(() -> connectChannel(factory, config, address, serviceID, connection, isBatchSuccess, connectCount, channelType));
        }
    }

    /**
     * Builds one channel for an address and opens it asynchronously. The three callbacks share
     * isBatchSuccess and connectCount with the sibling attempts of the same batch, and each takes
     * the strategy lock before it touches round state.
     */
    public void connectChannel(InKeConnChannelFactory factory, ConnectionConfiguration config, ConnSocketAddress address,
                               UInt64 serviceID, Connection connection, AtomicBoolean isBatchSuccess, AtomicInteger connectCount, String channelType) {
        final InKeConnChannel channel = factory.createChannel(config, address, serviceID,
                connection.getProtocolVersion(), connection::genMsgSeq);
        ConnLog.i(TAG, String.format("[%s] start to connect -> %s", channel.getId(), address));

        channel.open(new InKeChannelInterface.ConnectCallback() {
            @Override
            public void onSuccess(long latency) {
                ConnLog.i(TAG, String.format("[%s] connect success -> %s", channel.getId(), address));
                // The first success wins the compareAndSet and finishes the batch without
                // decrementing. A later success decrements the counter instead, and its channel is
                // closed while the count stays above zero.
                boolean ret = (!isBatchSuccess.compareAndSet(false, true) && (connectCount.decrementAndGet() > 0));
                final boolean isFinish = !ret;
                synchronized (ParallelConnectStrategy.this) {
                    // A channel that opens after cancel() is closed and logged as a cancellation
                    // instead of joining the pool.
                    if (isCancelled()) {
                        channel.close();
                        runWhenConnectingAll(() ->
                                mCancelRecords.add(new ConnectCancelResult(channelType, address, "user cancel: close channel", latency)));
                        if (isFinish) {
                            runWhenConnectAllFinished(channelType, () -> onConnectNoSuccess(connection, true));
                        }
                        return;
                    }
                    if (isFinish) {
                        mConnectingStatus.put(channelType, false);
                        final ConnectSuccessResult successRecord = new ConnectSuccessResult(channelType, address, latency);
                        dispatchChannelConnectSuccess(connection, channelType, successRecord, mFailedRecords);
                        synchronized (ParallelConnectStrategy.this) {
                            // onConnectOneSuccess must run before closeConnectingAll. Clearing the
                            // round nulls mConnectingAll and empties mFailedRecords, which would
                            // skip the Connection's success callback and lose its failure list.
                            onConnectOneSuccess(connection, channel, successRecord);
                            closeConnectingAll();
                        }
                    } else {
                        channel.close();
                        ConnLog.i(TAG, String.format("[%s] connection canceled: because already has faster one -> %s", channel.getId(), address));
                    }
                }

            }

            @Override
            public void onFailed(long latency, Exception e) {
                ConnLog.i(TAG, String.format("[%s] connect failed -> %s", channel.getId(), address));
                // Once a sibling has won, late failures are ignored entirely and do not touch the
                // counter.
                if (isBatchSuccess.get()) {
                    return;
                }
                // The cancel flag is read once, so the kind of record stored and the final report
                // agree.
                boolean cancel = isCancelled();
                final boolean isFinish = connectCount.decrementAndGet() <= 0;
                synchronized (ParallelConnectStrategy.this) {
                    if (cancel) {
                        runWhenConnectingAll(() ->
                                mCancelRecords.add(new ConnectCancelResult(channelType, address, "user cancel: original exp=" + e, latency)));

                    } else {
                        runWhenConnectingAll(() ->
                                mFailedRecords.add(new ConnectFailResult(channelType, address, new InkeConnException(e), latency)));
                    }

                    if (isFinish) {
                        mConnectingStatus.put(channelType, false);
                        // Passes the whole shared failure list; the dispatcher filters it down to
                        // this channel type.
                        dispatchChannelConnectFailedEvent(connection, channelType, mFailedRecords);
                        runWhenConnectAllFinished(channelType, () -> onConnectNoSuccess(connection, cancel));
                    }
                }
            }

            @Override
            public void onCancel(long latency, String reason) {
                ConnLog.i(TAG, String.format("[%s] connect cancel -> %s", channel.getId(), address));
                if (isBatchSuccess.get()) {
                    return;
                }

                synchronized (ParallelConnectStrategy.this) {
                    runWhenConnectingAll(() -> mCancelRecords.add(new ConnectCancelResult(channelType, address, reason, latency)));
                    // A cancelled attempt counts toward finishing the batch just like a failure.
                    // The final report is a cancellation only if cancel() has been called;
                    // otherwise onConnectNoSuccess chooses from the collected records.
                    if (connectCount.decrementAndGet() <= 0) {
                        mConnectingStatus.put(channelType, false);
                        runWhenConnectAllFinished(channelType, () -> onConnectNoSuccess(connection, isCancelled()));
                    }
                }
            }
        });
    }

    private List<ConnSocketAddress> selectAddresses(String type) {
        return mIpProvider.get(type, MAX_PARALLEL_CONNECT_COUNT_PER_TYPE);
    }

    private void dispatchChannelConnectStartEvent(Connection connection, String channelType, List<ConnSocketAddress> addresses) {
        ChannelConnectStartEvent event = new ChannelConnectStartEvent();
        event.addresses = addresses;
        event.channelType = channelType;
        connection.dispatchChannelConnectStart(event);
    }

    /**
     * Varargs form used on the single-failure paths; null results and results of other types are
     * dropped.
     */
    private synchronized void dispatchChannelConnectFailedEvent(Connection connection, final String channelType,
                                                                ConnectFailResult... results) {
        ChannelConnectFailedEvent failedEvent = new ChannelConnectFailedEvent();
        failedEvent.channelType = channelType;
        failedEvent.failedRecords = new ArrayList<>();
        for (ConnectFailResult result : results) {
            if (result == null || !channelType.equals(result.type)) {
                continue;
            }
            failedEvent.failedRecords.add(result);
        }
        connection.dispatchChannelConnectFailed(failedEvent);
    }

    /**
     * List form used with the shared mFailedRecords, which can hold records of several types of
     * the round.
     */
    private synchronized void dispatchChannelConnectFailedEvent(Connection connection, final String channelType, List<ConnectFailResult> rs) {
        ChannelConnectFailedEvent failedEvent = new ChannelConnectFailedEvent();
        failedEvent.channelType = channelType;
        failedEvent.failedRecords = new ArrayList<>();
        for (ConnectFailResult result : rs) {
            if (result == null || !channelType.equals(result.type)) {
                continue;
            }
            failedEvent.failedRecords.add(result);
        }
        connection.dispatchChannelConnectFailed(failedEvent);
    }

    final synchronized void dispatchChannelConnectSuccess(Connection connection,
                                                          String channelType, ConnectSuccessResult successRecord, List<ConnectFailResult> failResultList) {

        ChannelConnectSuccessEvent successEvent = new ChannelConnectSuccessEvent();
        successEvent.channelType = channelType;
        successEvent.successRecord = successRecord;
        successEvent.failedRecords = new ArrayList<>();
        for (ConnectFailResult r : failResultList) {
            if (r == null || !channelType.equals(r.type)) {
                continue;
            }
            successEvent.failedRecords.add(r);
        }

        connection.dispatchChannelConnectSuccess(successEvent);
    }

    /**
     * Ends the round after a success and discards the collected failure and cancel records, so
     * they do not carry into the next round.
     */
    final synchronized void closeConnectingAll() {
        mConnectingAll = null;
        mFailedRecords.clear();
        mCancelRecords.clear();
    }

    /**
     * Records are kept only while a round is active; outside a round the runnable is dropped.
     */
    final synchronized void runWhenConnectingAll(Runnable runnable) {
        boolean ret = mConnectingAll != null;
        if (ret) {
            runnable.run();
        }
    }

    /** 运行时可能已经连接完毕*/
    private synchronized void runWhenConnectingAll(String channelType, Runnable runnable) {
        // Stricter than the untyped overload: the type must still be pending, so results that
        // arrive after their type has finished are dropped.
        boolean ret = mConnectingAll != null && mConnectingAll.contains(channelType);
        if (ret) {
            runnable.run();
        }
    }

    final synchronized void runWhenConnectAllFinished(String channelType, Runnable runnable) {
        if (mConnectingAll == null) {
            return;
        }
        // The runnable runs only for the call that removes the last pending type. For example,
        // with types a and b pending, finishing a leaves {b} and does nothing; finishing b empties
        // the set, nulls it and runs the runnable once. A type not in the set removes nothing and
        // never triggers it.
        boolean isFinish = mConnectingAll.remove(channelType) && mConnectingAll.isEmpty();
        if (isFinish) {
            mConnectingAll = null;
        }
        if (isFinish) {
            runnable.run();
        }
    }

    /**
     * 将连接成功的渠道放入连接池,关闭被替换的旧渠道
     * @param successRecord 连接成功的记录 */

    final synchronized void onConnectOneSuccess(Connection connection, InKeConnChannel channel,
                                                final ConnectSuccessResult successRecord) {
        // The pool returns the channel of this type that it replaced; if that channel is still
        // active it is closed, so only the new channel stays open.
        InKeConnChannel oldChannel = connection.getChannelPool().put(channel);
        if ((oldChannel != null) && oldChannel.isActive()) {
            oldChannel.close();
        }

        // Success reaches the Connection only while this type is still pending in a round, and it
        // comes with a snapshot of the round's failures.
        runWhenConnectingAll(channel.getType(),
                () -> connection.onConnectSuccess(successRecord, new ArrayList<>(mFailedRecords)));
    }

    private synchronized void onConnectNoSuccess(Connection connection) {
        onConnectNoSuccess(connection, false);
    }

    /**
     * 等待全部连接完成后调用
     * 用于连接失败或取消
     * */
    final synchronized void onConnectNoSuccess(Connection connection, boolean isCancel) {
        // Clearing the round here means later callbacks from the same round record nothing.
        mConnectingAll = null;
        CopyOnWriteArrayList<ConnectFailResult> failedRecords = mFailedRecords;
        CopyOnWriteArrayList<ConnectCancelResult> cancelRecords = mCancelRecords;

        // With isCancel set, only cancel records are reported. Otherwise failures take priority
        // over cancellations, and a round with no records at all reports nothing.
        if (isCancel) {
            if (!cancelRecords.isEmpty()) {
                onConnectAllCanceled(connection, cancelRecords);
            }
        } else if (failedRecords.isEmpty() && !cancelRecords.isEmpty()) {
            onConnectAllCanceled(connection, cancelRecords);

        } else if (!failedRecords.isEmpty()) {
            onConnectAllFailed(connection, failedRecords);
        }
    }

    private void onConnectAllFailed(final Connection connection, List<ConnectFailResult> failedRecords) {
        // The copy is handed out and the shared list is cleared, so the Connection gets a fixed
        // snapshot and the next round starts empty.
        List<ConnectFailResult> cp = new ArrayList<>(failedRecords);
        failedRecords.clear();
        connection.onConnectFailed(cp);
    }

    private void onConnectAllCanceled(final Connection connection, List<ConnectCancelResult> cancelRecords) {
        List<ConnectCancelResult> cp = new ArrayList<>(cancelRecords);
        cancelRecords.clear();
        connection.onConnectCanceled(cp);
    }

    final boolean isCancelled() {
        return isCancelAll.get();
    }

    @Override
    public void cancel() {
        // Only sets the flag; running attempts are not interrupted, and their callbacks react to
        // the flag as they arrive.
        isCancelAll.set(true);
    }

    @Override
    public synchronized boolean isConnectingAll() {
        return mConnectingAll != null;
    }

    @Override
    public boolean isConnecting(String channelType) {
        // An unknown type maps to null and counts as not connecting.
        Boolean b = mConnectingStatus.get(channelType);
        return (b != null && b);

    }
}
