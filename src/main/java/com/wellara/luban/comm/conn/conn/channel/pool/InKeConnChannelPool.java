/*
 * Holds at most one InKeConnChannel per type string, keyed by channel.getType(), and tells
 * registered observers about additions and removals. put, remove and removeAll are synchronized,
 * so each map change and its notifications run as one step. Reads go straight to the concurrent
 * map, and getAll and getAllActive hand back copies. Observers sit in a copy-on-write set, so
 * adding or removing one during a notification does not disturb that iteration.
 */
package com.wellara.luban.comm.conn.conn.channel.pool;

import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class InKeConnChannelPool {
    private final ConcurrentHashMap<String, InKeConnChannel> mPool =
            new ConcurrentHashMap<>();

    public interface InKeConnChannelPoolObserver {
        default void onChannelAdded(InKeConnChannel channel) {}
        default void onChannelRemoved(InKeConnChannel channel) {}
    }

    private final CopyOnWriteArraySet<InKeConnChannelPoolObserver> mObservers =
            new CopyOnWriteArraySet<>();

    public void addObserver(InKeConnChannelPoolObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(InKeConnChannelPoolObserver observer) {
        mObservers.remove(observer);
    }

    public synchronized InKeConnChannel put(InKeConnChannel channel) {
        // A channel of the same type replaces the old one, which is returned; observers get only
        // onChannelAdded for the new channel, never onChannelRemoved for the replaced one.
        InKeConnChannel ret = mPool.put(channel.getType(), channel);
        ConnUtils.foreach(mObservers, observer -> {
            observer.onChannelAdded(channel);
        });
        return ret;
    }

    public synchronized InKeConnChannel remove(String type) {
        InKeConnChannel channel = mPool.remove(type);
        // Removing an unknown type returns null and notifies no one.
        if (channel != null) {
            ConnUtils.foreach(mObservers, observer -> {
                observer.onChannelRemoved(channel);
            });
        }
        return channel;
    }

    public synchronized Map<String, InKeConnChannel> removeAll() {
        // The snapshot is taken before clearing, so the returned map holds every removed channel
        // and each gets onChannelRemoved.
        Map<String, InKeConnChannel> map = getAll();
        mPool.clear();
        for(InKeConnChannel channel: map.values()) {
            ConnUtils.foreach(mObservers, observer -> {
                observer.onChannelRemoved(channel);
            });
        }
        return map;
    }

    public Map<String, InKeConnChannel> getAll() {
        return new HashMap<>(mPool);
    }

    public Map<String, InKeConnChannel> getAllActive() {
        Map<String, InKeConnChannel> map = getAll();
        Map<String, InKeConnChannel> resultMap = new HashMap<>();
        for(String type : map.keySet()){
            InKeConnChannel channel = map.get(type);
            // Activity is checked at call time on a snapshot, so a channel may change state right
            // after being included.
            if(channel != null && channel.isActive()){
                resultMap.put(type, channel);
            }
        }
        return resultMap;
    }

    public InKeConnChannel find(String type) {
        return mPool.get(type);
    }
}
