/*
 * Builds outgoing request messages that share one protocol version, session and user id, each with
 * the next sequence number. The header is a JSON object holding the uid under long-uid. A JSON
 * body is wrapped together with the uid and placed in text, while body stays
 * InkeProtocol.EMPTY_BODY. Encoder and EncryptBody then build body bytes from text when body is
 * empty.
 */
package com.wellara.luban.tcpping.conn.msg;

import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Basic;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.tcpping.conn.utils.ConnLog;
import com.quavatro.ingkee.logger.IKLog;

import org.json.JSONException;
import org.json.JSONObject;

// interact with server
public class ConnMsgFactory {

    private static final String TAG = "TcpPingConnMsgFactory";

    public final UInt16 mVersion;
    public final UInt32 mSession;

    private final long mUid;

    private int seq = 0;

    public ConnMsgFactory(UInt16 version, UInt32 session, long uid) {
        this.mVersion = version;
        this.mSession = session;
        this.mUid = uid;
    }

    public InkeProtocol create(UInt16 cmd, JSONObject body) {
        InkeProtocol inkeProtocol = new InkeProtocol();
        inkeProtocol.version = mVersion;
        inkeProtocol.basic = Basic.NORMAL;
        inkeProtocol.cmd = cmd;

        inkeProtocol.session = mSession;
        inkeProtocol.seq = genSeq();
        inkeProtocol.uid = UInt32.of(mUid);
        inkeProtocol.rescode = ResCode.REQUEST_RESPONSE;
        inkeProtocol.body = InkeProtocol.EMPTY_BODY;
        inkeProtocol.mark = Mark.MARK_WITH_HEADER;

        JSONObject head = new JSONObject();
        try {
            head.put("long-uid", mUid);
        } catch (JSONException e) {
            ConnLog.e(TAG, "协议构建异常", e);

        }
        inkeProtocol.headerInJson = head.toString();

        // A null body leaves text unset, and the message keeps EMPTY_BODY as its body.
        if (body != null) {
            inkeProtocol.text = wrapAsOutBoundMsg(body);
        }

        return inkeProtocol;
    }


    /**
     * Produces {"uid": uid, "bus_buf": body}. If building it throws JSONException, the bare body
     * JSON is sent instead.
     */
    private String wrapAsOutBoundMsg(JSONObject body) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("uid", mUid);
            msg.put("bus_buf", body);
            return msg.toString();
        } catch (JSONException e) {
            IKLog.e(e, e.toString());
        }
        return body.toString();
    }

    /**
     * Synchronized so that concurrent create calls never share a number. The counter starts at 1,
     * resets to 0 if int overflow makes it negative, and is reduced modulo 65535, so values run
     * from 0 to 65534: a counter of 65534 gives 65534, 65535 gives 0 and 65536 gives 1.
     */
    private synchronized UInt16 genSeq() {
        seq++;
        if (seq < 0) {
            seq = 0;
        }
        return UInt16.of(seq % 65535);
    }
}
