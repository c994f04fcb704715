/*
 * Races connects to several distinct addresses taken from the Connection. The first success wins
 * and cancels or closes the rest, and a failure is reported only after every attempt has failed.
 * connect creates the shared per-call state and one ParallelConnectListener per address, and each
 * listener calls back into onConnectComplete. The futures field then serves getChannel,
 * isConnecting and cancel.
 */
package app.conn.strategy;

import com.wellara.conn.core.InkeConnException;

import app.connection2.Connection;
import app.net.protocol.address.Address;
import net.calnovan.ConnLogger;
import net.calnovan.NetUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.util.concurrent.Future;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ParallelConnectStrategy implements ConnectStrategy {
	/**
	 * Upper bound on attempts per connect, because selectAddresses asks for at most this many
	 * addresses.
	 */
	public static volatile int PARALLEL_COUNT = 4;

	/**
	 * Replaced as a whole by each connect call. Its starting value is empty, so getChannel returns
	 * null and isConnecting returns false before any connect.
	 */
	public volatile List<ChannelFuture> futures = Collections.emptyList();

	/**
	 * Calls getConfig PARALLEL_COUNT times and keeps only valid results. The set drops equal
	 * addresses, so if getConfig returns the same address four times, there is one attempt.
	 */
	public final Set<Address> selectAddresses(Connection connection) {
		Set<Address> set = new HashSet();

		for (int i = 0; i < PARALLEL_COUNT; i++) {
			Address address = connection.getConfig();
			if (Address.isValid(address)) {
				set.add(address);
			}
		}
		return set;
	}

	@Override
	public Channel getChannel() {
		// Returns the first attempt whose channel is active, or null if none is active.
		for (ChannelFuture future : futures) {
			if (future.channel() != null) {
				if (future.channel().isActive()) {
					return future.channel();
				}

			}
		}
		return null;
	}

	@Override
	public synchronized boolean isConnecting() {
		for (ChannelFuture future : futures) {
			if (!future.isDone()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized void connect(Bootstrap b, Connection connection) {
		long startTime = NetUtils.now();
		connection.notifyConnectStart();
		// With no network, the failure is reported with zero elapsed time and no attempt is
		// started.
		if (!NetUtils.isNetworkAvailable()) {
			ConnLogger.info("ParallelConnectStrategy", "网络未连接");
			connection.onConnectFailed2(new InkeConnException.NoNetWorkException(), 0L);
			return;
		}
		Set<Address> allAddresses = selectAddresses(connection);
		if (allAddresses.isEmpty()) {
			connection.onConnectFailed2(new InkeConnException.InvalidConnAddressException("address is empty"), NetUtils.now() - startTime);
			return;
		}
		// One attempt is started per distinct address, so the all-failed check compares against
		// this count.
		int totalCount = allAddresses.size();
		AtomicBoolean connected = new AtomicBoolean(false);
		AtomicInteger failCount = new AtomicInteger(0);
		List allFutures = new ArrayList();
		List futs = new ArrayList();

		for (Address address : allAddresses) {
			ConnLogger.info("ParallelConnectStrategy", "start connect -> " + address.host + ":" + address.port);
			ChannelFuture future = b.connect(address.host, address.port);
			futs.add(future);
			future.addListener(new ParallelConnectListener(this, connected,
					address, futs, future, connection, startTime, failCount,
					allFutures, totalCount));
		}
		futures = futs;
	}

	public void onConnectComplete(AtomicBoolean connected, Address address,
			List pending, ChannelFuture future, Connection callback,
			long startTime, AtomicInteger failCount, List allFutures,
			int totalCount, Future f) throws Exception {
		if (f.isSuccess()) {
			// compareAndSet lets exactly one successful attempt win, even when several complete at
			// the same moment.
			if (connected.compareAndSet(false, true)) {
				ConnLogger.info("ParallelConnectStrategy", "first connection is Success -> " + address.host + ":" + address.port);
				cancelOthers(pending, future);

				callback.onConnected(address, NetUtils.now() - startTime);
			} else {
				ConnLogger.info("ParallelConnectStrategy", "some one has connect success earlier -> " + address.host + ":" + address.port);
				// A success that arrives after the winner has its channel closed, so only one
				// connection stays open.
				NetUtils.closeChannel(future, "ParallelConnectStrategy");
			}
		} else {
			ConnLogger.info("ParallelConnectStrategy", "connection fail -> " + address.host + ":" + address.port + " Cause " + describeFailure(f));
			// Locking on the strategy makes the increment, the append to the ArrayList and the
			// final check one step with respect to the other listeners.
			synchronized (ParallelConnectStrategy.this) {
				int count = failCount.incrementAndGet();
				allFutures.add(describeFailure(f));
				// With 3 addresses, the third failure triggers the report with all three messages.
				// If one attempt wins, the two cancelled ones count as failures, but the count
				// reaches only 2, so no failure is reported.
				if (count == totalCount) {
					callback.onConnectFailed2(new InkeConnException(allFutures.toString()), NetUtils.now() - startTime);
				}
			}
		}
	}

	/**
	 * Checks success first, then cancellation, then the cause's message, falling back to a fixed
	 * text when there is no cause.
	 */
	public final String describeFailure(Future<?> f) {
		if (f.isSuccess())
			return "success, impossible";
		if (f.isCancelled())
			return "cancelled";
		Throwable t = f.cause();
		if (t != null) {
			return t.getMessage();
		}
		return "unknown fail";
	}

	/**
	 * Closes the channel of every future except current, even ones already done. Passing null for
	 * current affects all of them.
	 */
	public final void cancelOthers(List<ChannelFuture> allFutures, ChannelFuture current) {
		for (ChannelFuture f : allFutures) {
			if (f != current) {
				if (!f.isDone()) {
					f.cancel(true);
				}
				NetUtils.closeChannel(f, "ParallelConnectStrategy");
			}
		}
	}

	@Override
	public synchronized void cancel() {
		cancelOthers(futures, null);
	}
}
