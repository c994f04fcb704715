/*
 * Bundles the per-attempt arguments of one parallel connect and forwards each completed connect
 * future to ParallelConnectStrategy.onConnectComplete. All listeners made by one connect call
 * share the same connected flag, fail counter, pending list and failure list, so the strategy can
 * decide the winner and the total failure among them.
 */
package app.conn.strategy;

import app.connection2.Connection;
import app.net.protocol.address.Address;

import io.netty.channel.ChannelFuture;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ParallelConnectListener implements GenericFutureListener {

	/**
	 * Set by whichever attempt succeeds first, and shared across all attempts of one connect call.
	 */
	private final AtomicBoolean connected;

	private final Address address;
	/**
	 * The list of every connect future from the same call, which the strategy fills as attempts
	 * start; it is used to cancel the losers.
	 */
	private final List pending;
	/**
	 * The connect future this listener watches, kept so the winner can exclude itself when
	 * cancelling the others.
	 */
	private final ChannelFuture future;
	private final Connection callback;
	private final long startTime;
	private final AtomicInteger failCount;
	/**
	 * Collects failure descriptions rather than futures.
	 */
	private final List allFutures;
	/**
	 * The number of distinct addresses tried; when failCount reaches it, the connect call has
	 * failed.
	 */
	private final int totalCount;
	private final ParallelConnectStrategy strategy;

	public ParallelConnectListener(ParallelConnectStrategy strategy,
			AtomicBoolean connected, Address address, List pending,
			ChannelFuture future, Connection callback, long startTime,
			AtomicInteger failCount, List allFutures, int totalCount) {
		this.strategy = strategy;
		this.connected = connected;
		this.address = address;
		this.pending = pending;
		this.future = future;
		this.callback = callback;
		this.startTime = startTime;
		this.failCount = failCount;
		this.allFutures = allFutures;
		this.totalCount = totalCount;
	}

	/**
	 * The future argument is the same completed connect future, and it is passed through as the
	 * outcome to test.
	 */
	@Override
	public final void operationComplete(Future future) throws Exception {
		strategy.onConnectComplete(connected, address, pending, this.future,
				callback, startTime, failCount, allFutures, totalCount, future);
	}

}
