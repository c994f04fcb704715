/*
 * Writes the uid from the supplier into each outbound packet header under "long-uid", the same key
 * QosMsgProtocol reads. A header that already has the key is left as it is.
 */
package com.wellara.luban.comm.conn.conn.channel.msg.interceptor.uid;

import com.wellara.luban.comm.conn.channel.msg.interceptor.InKeChannelMsgInterceptor;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.util.ConnLog;

import org.json.JSONObject;

import xin.banana.base.Supplier;

/**
 * 向发送消息头中添加long-uid
 */
public class UidOutBoundInterceptor implements InKeChannelMsgInterceptor<InKeConnPacket> {
    private final static String TAG = "UidOutBoundInterceptor";

    private final static String LONG_UID = "long-uid";

    private final Supplier<Long> mUidSupplier;

    public UidOutBoundInterceptor(Supplier<Long> uidSupplier) {
        mUidSupplier = uidSupplier;
    }

    @Override
    public InKeConnPacket intercept(InKeConnPacket outmsg) {
        Long uid = mUidSupplier.get();
        // A null uid leaves the packet untouched.
        if (uid != null) {
            try {
                JSONObject inkeHaga = outmsg.getHeadersJson();
                // A packet without a header gets a new JSON object, which is why setHeader is
                // called below.
                if (inkeHaga == null) {
                    inkeHaga = new JSONObject();
                }

                if (!inkeHaga.has(LONG_UID)) {
                    inkeHaga.put(LONG_UID, uid.longValue());
                    outmsg.setHeader(inkeHaga);
                }

            } catch (Exception e) {
                ConnLog.e(TAG, "添加long-uid发生异常", e);
            }
        }

        return outmsg;
    }
}
