package com.wellara.luban.comm.conn.core.util.uniq;

public interface Unique<T> {
    /**
     * 判断对应的key是否已经记录了。
     *
     * @param key 关键字
     * @return 是否已经记录了
     */
    boolean isDuplicated(T key);

    void record(T key);

    void clear();

}
