/*
 * Supplies increasing int ids from one process-wide counter through a singleton.
 */
package com.wellara.luban.comm.conn.conn.channel.msg.interceptor.xid;

class XidGenerator {
    private final static XidGenerator mInstance = new XidGenerator();

    public static XidGenerator getInstance() {
        return mInstance;
    }

    private static int xid = 0;

    public synchronized int genXid() {
        // 溢出后从1重新开始
        if (++xid < 0) {
            xid = 1;
        }

        return xid;
    }
}
