/*
 * Wraps an IdUnique to handle message ids in packet headers: it writes the local max id into
 * outgoing headers under max-id and flags incoming msg-id values already seen. Failures while
 * reading or writing headers are logged and swallowed, so none of these methods throws to its
 * caller.
 */
package com.wellara.luban.comm.conn.conn.action.unique;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.uniq.IdUnique;

import org.json.JSONObject;

import xin.banana.base.Optional;

public class UniqueHelper {
    
    private static final String TAG = "UniqueHelper";
    private final IdUnique unique;
    
    public UniqueHelper(IdUnique unique) {
        this.unique = unique;
    }
    
    public void addLocalMaxId(JSONObject target) {
        // Nothing is written when IdUnique has no max id to offer.
        unique.getMaxId()
                .ifPresent(localMaxId -> {
                    try {
                        target.put("max-id", localMaxId);
                    } catch (Exception e) {
                        ConnLog.e(TAG, "添加max-id发生异常", e);
                    }
                });
    }
    
    public void addLocalMaxId(InKeConnPacket packet) {
        unique.getMaxId().ifPresent(aLong -> {
            try {
                JSONObject headers = packet.getHeadersJson();
                if (headers == null) {
                    headers = new JSONObject();
                }
                headers.put("max-id", aLong);
                // Setting the object back covers a new header object that replaced a missing one.
                packet.setHeader(headers);
            } catch (Exception e) {
                ConnLog.e(TAG, "添加max-id发生异常", e);
            }
        });
    }
    
    /**
     * 判断包是否包含msgId字段，包含的话查看之前是否接收过并记录该msgId，若收到过就返回true，否则返回false
     */
    public boolean isDuplicate(InKeConnPacket packet) {
        Optional<Long> id = getId(packet);
        Long msgId = id.isPresent() ? id.get() : null;
        // The check runs before record, so the first arrival of an id is not a duplicate and any
        // later one is; packets without msg-id are never duplicates and record nothing.
        boolean duplicate = msgId != null && unique.isDuplicated(msgId);
        if (msgId != null) {
            unique.record(msgId);
        }
        return duplicate;
    }
    
    public static Optional<Long> getId(InKeConnPacket packet) {
        try {
            JSONObject headers = packet.getHeadersJson();
            if (headers != null && headers.has("msg-id")) {
                // A msg-id that cannot be read as a long is caught and logged, and the result is
                // empty.
                return Optional.of(headers.getLong("msg-id"));
            }
        } catch (Exception e) {
            ConnLog.e(TAG, "获取 msgId failed", e);
        }
        return Optional.empty();
    }
    
}
