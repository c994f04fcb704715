/*
 * Schedules reconnects through Backoff objects pooled in a concurrent map by channel name, all
 * built from the same start delay, multiplier and maximum delay. Each reconnect call fetches or
 * creates the Backoff for its key and passes it a connect task and the shared scheduler. cancel
 * resets every pooled Backoff but leaves it in the map for reuse.
 */
package com.wellara.luban.comm.conn.conn.action.reconnect;

import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.time.Backoff;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

public class BackoffReconnect implements ReconnectStrategy {
    private final int startDelayInMills;
    private final float multiplier;
    private final int maxDelayInMills;
    
    private final ConcurrentHashMap<String, Backoff> mBackoffPool;
    private final ScheduledExecutorService mService;
    
    public BackoffReconnect(ScheduledExecutorService service, int startDelayInMills, float multiplier, int maxDelayInMills) {
        this.startDelayInMills = startDelayInMills;
        this.multiplier = multiplier;
        this.maxDelayInMills = maxDelayInMills;
        
        mBackoffPool = new ConcurrentHashMap<>();
        mService = service;
    }
    
    private Backoff getBackoff(String key) {
        Backoff backoff = mBackoffPool.get(key);
        if (backoff == null) {
            backoff = new Backoff(startDelayInMills, multiplier, maxDelayInMills);
            // put returns any Backoff another thread stored under the same key in the meantime;
            // that one is reset and the new one is kept.
            Backoff old = mBackoffPool.put(key, backoff);
            if (old != null) {
                // 重置被替换掉的旧 Backoff
                old.reset();
            }
        }
        
        return backoff;
    }
    
    @Override
    public void reconnect(Connection connection) {
        // Calls without a channel share one Backoff under a fixed key, kept apart from every named
        // channel.
        getBackoff("").retry(mService, () -> {
            UInt64 uid = connection.getUid();
            // The uid is read when the task runs, and if it is null by then, the attempt does
            // nothing.
            if (uid != null) {
                connection.connect(uid);
            }
        });
    }
    
    @Override
    public void reconnect(Connection connection, String channel) {
        getBackoff(channel).retry(mService, () -> {
            UInt64 uid = connection.getUid();
            if (uid != null) {
                connection.connect(uid, channel);
            }
        });
    }
    
    @Override
    public void cancel() {
        for (Backoff backoff : mBackoffPool.values()) {
            if (backoff == null) {
                continue;
            }
            backoff.reset();
        }
    }
}
