/*
 * Builds outgoing InKeConnPacket messages for a channel. Every packet starts from
 * createEmptyBodyMsg, which fills the fixed header fields and draws the sequence number, protocol
 * version and session from the injected providers. The createMsg variants then add a body and, in
 * some cases, a header. JSON bodies are wrapped in an envelope that carries the uid, holds the
 * business payload under bus_buf and, when a gid is available, adds the gid. MsgSeqGenerator is a
 * synchronized counter that implements the sequence provider.
 */
package com.wellara.luban.comm.conn.conn.channel.msg.factory;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Basic;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InKeConnChannelMsgFactory {
    private static final String TAG = "MsgFactory";

    private final SeqGenerator mSeqGenerator;
    private final GidProvider mGidProvider;
    private final UidProvider mUidProvider;
    private final SessionProvider mSessionProvider;
    private final ProtocolVersionProvider mProtocolVersionProvider;

    public InKeConnChannelMsgFactory(SeqGenerator seqGenerator,
                                     GidProvider gidProvider,
                                     UidProvider uidProvider,
                                     SessionProvider sessionProvider,
                                     ProtocolVersionProvider protocolVersionProvider) {
        this.mSeqGenerator = seqGenerator;
        this.mGidProvider = gidProvider;
        this.mUidProvider = uidProvider;
        this.mSessionProvider = sessionProvider;
        this.mProtocolVersionProvider = protocolVersionProvider;
    }

    // 可以通过body构成具体的请求，具体的请求能获得客观的响应
    public InKeConnPacket createMsg(UInt16 cmd,
                                    JSONObject body) {
        InKeConnPacket result = createEmptyBodyMsg(cmd);
        result.setBody(wrapOutBoundBody(body));
        return result;
    }

    // 原始body不经包装直接写入
    public InKeConnPacket createMsg(UInt16 cmd,
                                    byte[] rawBody,
                                    JSONObject header) {
        InKeConnPacket result = createEmptyBodyMsg(cmd);
        // A null rawBody leaves the packet without a body. Otherwise the bytes are set as given,
        // without the uid envelope the JSON variants add.
        if (rawBody != null) result.setBody(rawBody, false);
        result.setHeader(header);
        return result;
    }

    /**
     * 主要构建两个，普通请求，能获得客观的响应
     * 响应消息
     */
    public InKeConnPacket createMsg(UInt16 cmd,
                                    JSONObject body,
                                    JSONObject header) {
        InKeConnPacket result = createEmptyBodyMsg(cmd);
        result.setBody(wrapOutBoundBody(body));
        result.setHeader(header);
        return result;
    }

    public InKeConnPacket createMsg(UInt16 cmd, JSONArray array) {
        InKeConnPacket packet = createEmptyBodyMsg(cmd);
        packet.setBody(wrapOutBoundBody(array));
        return packet;
    }

    public InKeConnPacket createMsg(UInt16 cmd,
                                    JSONArray body,
                                    String header) {
        InKeConnPacket msg = createEmptyBodyMsg(cmd);
        msg.setHeader(header);
        msg.setBody(wrapOutBoundBody(body));
        return msg;
    }

    /**
     * Each call consumes one sequence number, so a packet that is created but never used still
     * advances the counter.
     */
    public InKeConnPacket createEmptyBodyMsg(UInt16 cmd) {
        InKeConnPacket msg = new InKeConnPacket();
        msg.mark = Mark.MARK_WITH_HEADER;
        msg.version = getProtocolVersion();
        msg.basic = Basic.NORMAL;
        msg.cmd = cmd;
        msg.seq = genSeq();
        // The packet's uid field is set to zero, and the JSON variants carry the real uid inside
        // the body envelope instead.
        msg.uid = UInt32.of(0L);
        msg.session = getApkSession();
        msg.rescode = ResCode.REQUEST_RESPONSE;
        return msg;
    }

    public JSONObject wrapOutBoundBody(JSONObject body) {
        String gid = getGid();
        UInt64 uid = getUid();
        try {
            JSONObject result = new JSONObject();
            result.put("uid", uid.rawValue);
            result.put("bus_buf", body);
            // With a non-empty gid, the caller's body object is changed in place: it gains gid and
            // a clientId derived from the uid, besides the gid on the envelope. A null body only
            // gets the envelope entries.
            if (!TextUtils.isEmpty(gid)) {
                result.put("gid", gid);
                if(null!=body){
                    body.put("gid",gid);
                    body.put("clientId",ConnUtils.getClientId(uid.rawValue));
                }
            }
            return result;
        } catch (JSONException e) {
            ConnLog.e(TAG, "上行消息包装异常", e);
            return body;
        }
    }

    public JSONObject wrapOutBoundBody(JSONArray array) {
        UInt64 uid = getUid();
        try {
            JSONObject result = new JSONObject();
            result.put("uid", uid.rawValue);
            result.put("bus_buf", array);
            return result;
        } catch (JSONException e) {
            // Putting into a fresh JSONObject is not expected to fail here, so any exception is
            // rethrown unchecked instead of falling back like the object variant.
            throw new RuntimeException("impossible", e);
        }
    }

    private UInt16 genSeq() {
        return mSeqGenerator.genSeq();
    }

    private UInt64 getUid() {
        return mUidProvider.getUid();
    }

    private UInt32 getApkSession() {
        return mSessionProvider.getSession();
    }

    private String getGid() {
        return mGidProvider.getGid();
    }

    private UInt16 getProtocolVersion() {
        return mProtocolVersionProvider.getProtocolVersion();
    }

    /**
     * The counter lives in the instance, so every factory or channel sharing one generator draws
     * from a single sequence.
     */
    public static class MsgSeqGenerator implements InKeConnChannelMsgFactory.SeqGenerator {
        private int seq = 0;

        @Override
        public UInt16 genSeq() {
            synchronized (this) {
                seq++;
                // When the int counter passes Integer.MAX_VALUE it turns negative and is reset to
                // 0, which keeps the modulo result non-negative.
                if (seq < 0) seq = 0;
                // Values run from 0 to 65534. The first call gives 1, seq 65534 gives 65534, 65535
                // gives 0 and 65536 gives 1, so 65535 itself is never produced.
                return UInt16.of(seq % 65535);
            }
        }
    }

    // 生成消息序列号
    public interface SeqGenerator {
        UInt16 genSeq();
    }

    public interface GidProvider {
        String getGid();
    }

    public interface UidProvider {
        UInt64 getUid();
    }

    public interface SessionProvider {
        UInt32 getSession();
    }

    public interface ProtocolVersionProvider {
        UInt16 getProtocolVersion();
    }
}
