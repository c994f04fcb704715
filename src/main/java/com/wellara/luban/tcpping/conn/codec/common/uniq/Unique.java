package com.wellara.luban.tcpping.conn.codec.common.uniq;

import java.util.LinkedHashSet;
import java.util.Iterator;

/**
 * 记录最近收到的消息id (最多 capacity 个), 用于去重
 */
public class Unique {
    private final int capacity;
    private final LinkedHashSet<Long> ids = new LinkedHashSet<>();
    private Long maxId;

    public Unique(int capacity) {
        this.capacity = capacity;
    }

    /**
     * 记录id
     * @return 之前已收到过时返回true
     */
    public synchronized boolean checkAndAdd(long id) {
        if (!ids.add(id)) {
            return true;
        }
        if (ids.size() > capacity) {
            Iterator<Long> it = ids.iterator();
            it.next();
            it.remove();
        }
        if (maxId == null || id > maxId) {
            maxId = id;
        }
        return false;
    }

    public synchronized Long getMaxId() {
        return maxId;
    }
}
