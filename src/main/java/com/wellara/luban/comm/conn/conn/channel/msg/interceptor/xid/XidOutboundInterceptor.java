/*
 * Writes an xid from the XidGenerator singleton into each outbound packet header. A header that
 * already has an xid is left as it is. A packet without a header gets a new one, and errors are
 * logged while the packet is still returned.
 */
package com.wellara.luban.comm.conn.conn.channel.msg.interceptor.xid;

import com.wellara.luban.comm.conn.channel.msg.interceptor.InKeChannelMsgInterceptor;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.util.ConnLog;

import org.json.JSONObject;

/**
 * 出站请求消息添加xid，key=xid
 */
public class XidOutboundInterceptor implements InKeChannelMsgInterceptor<InKeConnPacket> {
    private final static String TAG = "XidOutboundInterceptor";

    private final static String XID = "xid";

    @Override
    public InKeConnPacket intercept(InKeConnPacket inmsg) {
        return addXid(inmsg);
    }

    private InKeConnPacket addXid(InKeConnPacket outmsg) {
        try {
            JSONObject inkeHagaHeadJson = outmsg.getHeadersJson();
            if (inkeHagaHeadJson == null) {
                inkeHagaHeadJson = new JSONObject();
            }

            // Checking first keeps an xid already present, so a packet passed through twice keeps
            // its first value.
            if (!inkeHagaHeadJson.has(XID)) {
                inkeHagaHeadJson.put(XID, XidGenerator.getInstance().genXid());
                outmsg.setHeader(inkeHagaHeadJson);
            }
        } catch (Exception e) {
            ConnLog.e(TAG, "添加xid发生异常", e);
        }

        return outmsg;
    }
}
