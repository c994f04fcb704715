/*
 * Decrypts a packet's body in place with the supplied function and returns the same packet; empty
 * bodies and commands listed in Cmd.UN_DECRYPT_CMD_S pass through untouched.
 */
package com.wellara.luban.comm.conn.core.codec.common;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import xin.banana.base.Function;

public class DecryptBodyHelper {

    private static final String TAG = "DecryptBodyHelper";

    private final Function<byte[], byte[]> decrypt;

    public DecryptBodyHelper(Function<byte[], byte[]> decrypt) {
        this.decrypt = decrypt;
    }

    public InKeConnPacket decrypt(InKeConnPacket p) throws Exception {

        byte[] body = p.getBody();

        if (ConnUtils.isArrayEmpty(body)) return p;

        if(!Cmd.UN_DECRYPT_CMD_S.contains(p.cmd)){
            try {
                // The decrypted bytes replace the body and are parsed into its JSON cache; if
                // decryption throws, the body is left as it was and the error is logged and
                // rethrown.
                p.setBody(decrypt.apply(body),true);
            } catch (Exception e) {
                ConnLog.e(TAG, "r4c decrypt failed", e);
                throw e;
            }
        }

        return p;
    }
}
