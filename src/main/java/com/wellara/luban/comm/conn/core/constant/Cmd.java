package com.wellara.luban.comm.conn.core.constant;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 协议命令字
 *
 * 握手、登录、心跳、订阅、同步的命令字与老版本连接 (app.conn.constant.CommandIds) 相同;
 * PUSH 沿用老版本中跳过解密并 gzip 解压的下行命令字, 其余取老版本中未命名的命令字.
 */
public final class Cmd {
    public static final UInt16 HEART_BEAT_USER_CONNECTION = UInt16.of(16386);
    public static final UInt16 HAND_SHAKE_USER_CONNECTION = UInt16.of(16387);
    public static final UInt16 LOGIN = UInt16.of(16388);
    public static final UInt16 COMMON = UInt16.of(16389);
    public static final UInt16 PUSH_ACK_TO_SERVER = UInt16.of(16401);
    public static final UInt16 PUSH_SYNC_FROM_SERVER = UInt16.of(16402);
    public static final UInt16 SYNC = UInt16.of(16416);
    public static final UInt16 SUBSCRIBE = UInt16.of(19460);
    public static final UInt16 PUSH = UInt16.of(45058);
    public static final UInt16 PING = UInt16.of(21);

    /** 上行不加密的命令 */
    public static final List<UInt16> UN_ENCRYPT_CMD_S = Collections.unmodifiableList(Arrays.asList(
            HAND_SHAKE_USER_CONNECTION, SUBSCRIBE, SYNC));

    /** 下行不解密的命令 */
    public static final List<UInt16> UN_DECRYPT_CMD_S = Collections.unmodifiableList(Arrays.asList(
            HAND_SHAKE_USER_CONNECTION, PUSH, SUBSCRIBE));

    /** 下行不解压的命令 (其余下行包体都是 gzip, 加密的先解密再解压) */
    public static final List<UInt16> NO_UNZIP_CMD_S = Collections.unmodifiableList(Arrays.asList(
            HAND_SHAKE_USER_CONNECTION, SUBSCRIBE));
}
