package com.wellara.luban.comm.conn.core.codec.common;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import xin.banana.base.Function;

public class EncryptBodyHelper {

    private static final String TAG = "EncryptBodyHelper";

    private final Function<byte[], byte[]> encrypt;

    public EncryptBodyHelper(Function<byte[], byte[]> sym) {
        encrypt = sym;
    }

    public InKeConnPacket encrypt(InKeConnPacket p) {

        if (Cmd.UN_ENCRYPT_CMD_S.contains(p.cmd)) {
            return p;
        }

        byte[] body = p.getBody();
        if (ConnUtils.isArrayEmpty(body)) return p;

        try {
            byte[] encrypted = encrypt.apply(body);
            p.setBody(encrypted, true);
        } catch (Exception e) {
            ConnLog.e(TAG, "encrypt", e);
            throw new IllegalStateException(e);
        }
        return p;
    }

    public static class EncryptFailEvent {

        public final Throwable cause;
        public final InKeConnPacket msg;
        public final String type;

        public EncryptFailEvent(
                Throwable cause,
                InKeConnPacket msg,
                String type) {
            this.cause = cause;
            this.msg = msg;
            this.type = type;
        }

        @Override
        public String toString() {
            return "EncryptFailEvent{" +
                    "cause=" + cause +
                    ", msg=" + msg +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
