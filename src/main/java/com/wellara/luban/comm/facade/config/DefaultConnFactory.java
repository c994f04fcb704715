/*
 * Builds Connection instances wired with shared dedup and sequence state, an address source backed
 * by IpManager, and the caller's listeners. Every connection from this factory shares one lazily
 * created OrderedAgedIdUnique and one MsgSeqGenerator, both static. create registers a stats
 * logger first, then the caller's state observers and message receivers. It then hooks the channel
 * pool so channel status observers are attached to each channel when it joins the pool and
 * detached when it leaves.
 */
package com.wellara.luban.comm.facade.config;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.conn.ConnFactory;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.conn.address.IpProvider;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.channel.msg.factory.InKeConnChannelMsgFactory;
import com.wellara.luban.comm.conn.conn.channel.pool.InKeConnChannelPool;
import com.wellara.luban.comm.conn.conn.channel.status.InKeConnChannelStatusObserver;
import com.wellara.luban.comm.conn.conn.msg.ConnMsgReceiver;
import com.wellara.luban.comm.conn.conn.status.ConnStateObserver;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.util.uniq.IdUnique;
import com.wellara.luban.comm.conn.core.util.uniq.OrderedAgedIdUnique;
import com.wellara.luban.comm.conn.extend.log.ConnStatLog;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 默认的Conn插件工厂，用来生产Conn插件
 */
public class DefaultConnFactory implements ConnFactory {
    /**
     * Created on first use by getGlobalAgedIdUnique and then shared by every connection.
     */
    private static IdUnique mAgedIdUnique;
    /**
     * Static, so message sequence numbers come from one generator across all connections made
     * here.
     */
    private static final InKeConnChannelMsgFactory.MsgSeqGenerator mMsgSeqGenerator
            = new InKeConnChannelMsgFactory.MsgSeqGenerator();

    @Override
    public Connection create(List<ConnStateObserver> observers, List<ConnMsgReceiver> receivers,
                             final List<InKeConnChannelStatusObserver> channelStatusObservers) {
        Connection connection = new Connection(getGlobalAgedIdUnique(), mMsgSeqGenerator,
                new DefaultIpProvider());
        // Registered before the caller's observers, so it comes first in registration order.
        connection.registerConnStateObserver(new ConnStatLog("Connection"));
        // Null lists and null entries are skipped, not rejected.
        if (observers != null) {
            for (ConnStateObserver observer : observers) {
                if (observer != null)
                    connection.registerConnStateObserver(observer);
            }
        }
        if (receivers != null) {
            for (ConnMsgReceiver receiver : receivers) {
                if (receiver != null)
                    connection.registerConnMsgReceiver(receiver);
            }
        }
        if (channelStatusObservers != null) {
            // Observers reach channels through the pool listener, so channels added later are
            // covered too. The anonymous class keeps a reference to the caller's list and reads
            // its contents at each add or remove event.
            connection.getChannelPool().addObserver(new InKeConnChannelPool.InKeConnChannelPoolObserver() {
                @Override
                public void onChannelAdded(InKeConnChannel channel) {
                    for (InKeConnChannelStatusObserver observer : channelStatusObservers) {
                        if (observer != null)
                            channel.registerStatusObserver(observer);
                    }
                }

                @Override
                public void onChannelRemoved(InKeConnChannel channel) {
                    // Walks the same list as onChannelAdded, so unregistering matches the earlier
                    // registration only if the list has not changed in between.
                    for (InKeConnChannelStatusObserver observer : channelStatusObservers) {
                        if (observer != null)
                            channel.unregisterStatusObserver(observer);
                    }
                }
            });
        }
        return connection;
    }

    /**
     * The fast path reads the field without locking, and the lock with its second check keeps
     * racing threads to one instance. The executor is fetched before taking the lock.
     */
    private static IdUnique getGlobalAgedIdUnique() {
        IdUnique ret = mAgedIdUnique;
        if (ret != null) {
            return ret;
        }
        ScheduledExecutorService executor = ConfigurationManager.getConfig().executorService();
        synchronized (DefaultConnFactory.class) {
            ret = mAgedIdUnique;
            if (ret != null) {
                return ret;
            }
            // Built with a two-minute age and the configured scheduled executor.
            mAgedIdUnique = ret = new OrderedAgedIdUnique(2L, TimeUnit.MINUTES, executor);
        }
        return ret;
    }


    /**
     * Adapts IpManager's static lookups to the IpProvider interface and holds no state.
     */
    private static final class DefaultIpProvider implements IpProvider {
        @Override
        public List<ConnSocketAddress> get(String uaId) {
            return IpManager.address(uaId);
        }

        @Override
        public boolean isEmpty() {
            return IpManager.isEmpty();
        }
    }

}
