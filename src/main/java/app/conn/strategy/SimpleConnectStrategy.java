/*
 * Makes one connect attempt to the Connection's configured address and maps the outcome to the
 * success, cancelled or failed callback, with the elapsed time. The latest future is stored for
 * getChannel, isConnecting and cancel.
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

import java.util.Optional;

public class SimpleConnectStrategy implements ConnectStrategy {

	/**
	 * The most recent attempt; it is null until connect gets past the network and address checks.
	 */
	public ChannelFuture future;

	public SimpleConnectStrategy() {
	}

	@Override
	public void connect(Bootstrap b, Connection connection) {
		final long startTime = NetUtils.now();
		connection.notifyConnectStart();
		if (!NetUtils.isNetworkAvailable()) {
			ConnLogger.info("SimpleConnectStrategy", "网络未连接");
			connection.onConnectFailed2(new InkeConnException.NoNetWorkException(), 0L);
			return;
		}
		final Address address = connection.getConfig();
		if (!Address.isValid(address)) {
			// An invalid address is reported as a failure with zero elapsed time, and no attempt
			// is made.
			connection.onConnectFailed2(new InkeConnException.InvalidConnAddressException("host invalid"), 0L);
			return;
		}

		// Cancellation is tested before failure, so a cancelled attempt reaches onConnectCanceled2
		// and not onConnectFailed2.
		ChannelFuture future2 = b.connect(address.host, address.port).addListener((ChannelFuture it)->{
			long duringTime = NetUtils.now() - startTime;
			if (it.isSuccess())
				connection.onConnected(address, duringTime);
			else if (it.isCancelled())
				connection.onConnectCanceled2(address, duringTime);
			else
				connection.onConnectFailed2(it.cause(), duringTime);
		});


		// The write is made under the same lock that isConnecting and cancel hold.
		synchronized (this) {
			future = future2;
		}
	}

	@Override
	public Channel getChannel() {
		// Returns null when there is no attempt yet or the channel is not active.
		return (Channel) Optional.ofNullable(future).map(ChannelFuture::channel).filter(Channel::isActive).orElseGet(() -> null);
	}

	@Override
	public synchronized boolean isConnecting() {
		return (future != null) && (!future.isDone());
	}

	@Override
	public synchronized void cancel() {
		if (future == null) {
			return;
		}

		// Cancels only an attempt that is still pending, but closes the channel in either case.
		if (!future.isDone()) {
			future.cancel(true);
		}
		NetUtils.closeChannel(future, "SimpleConnectStrategy");
	}
}
