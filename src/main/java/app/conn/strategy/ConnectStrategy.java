/*
 * Starts a connection attempt through a Netty Bootstrap, reports the result to a Connection, and
 * exposes the active channel, whether an attempt is pending, and cancellation.
 */
package app.conn.strategy;

import app.connection2.Connection;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;

public interface ConnectStrategy {

	void connect(Bootstrap paramBootstrap, Connection connection);

	Channel getChannel();

	boolean isConnecting();

	void cancel();
}
