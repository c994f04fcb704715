/*
 * Drops received packets that UniqueHelper reports as duplicates and returns all others unchanged.
 */
package com.wellara.luban.comm.conn.conn.action.receive;

import com.wellara.luban.comm.conn.conn.action.unique.UniqueHelper;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.util.uniq.IdUnique;
import com.quavatro.ingkee.logger.IKLog;

public class ConnReceivedMsgFilter {

    private final static String TAG = "ReceivedMsgFilter";
    private final UniqueHelper mUniqueHelper;

    public ConnReceivedMsgFilter(IdUnique idUnique) {
        mUniqueHelper = new UniqueHelper(idUnique);
    }

    /**
     * 过滤重复消息
     *
     * @return null 表示重复消息
     */
    public synchronized InKeConnPacket filter(final InKeConnPacket packet) {
        // The method is synchronized, so concurrent receivers run the duplicate check one at a
        // time.
        boolean isDup = mUniqueHelper.isDuplicate(packet);
        if (isDup) {
            // A duplicate is logged at verbose level with its id, and null is returned for the
            // caller to discard.
            IKLog.v(TAG, "收到重复的消息 msg-id=" + UniqueHelper.getId(packet).get(), new Object[0]);
            return null;
        }
        return packet;
    }
}
