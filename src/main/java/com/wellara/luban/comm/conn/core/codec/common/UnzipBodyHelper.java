/*
 * Gunzips a packet's body in place and returns the same packet; empty bodies and commands in
 * Cmd.NO_UNZIP_CMD_S are returned unchanged, and an unzip failure is logged and rethrown with the
 * body left as it was.
 */
package com.wellara.luban.comm.conn.core.codec.common;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.core.util.Gzip;

/**
 * InKeConnPacket gzip Helper
 */
public class UnzipBodyHelper {

    private static final String TAG = "UnzipBodyHelper";

    public InKeConnPacket unzipBody(InKeConnPacket p) throws Exception {
        byte[] body = p.getBody();
        if (ConnUtils.isArrayEmpty(body)) return p;
        if(!Cmd.NO_UNZIP_CMD_S.contains(p.cmd)){
            try {
                p.setBody(Gzip.unzip(body), true);
            } catch (Exception e) {
                ConnLog.e(TAG, "unzip failed", e);
                throw e;
            }
        }

        return p;
    }
}
