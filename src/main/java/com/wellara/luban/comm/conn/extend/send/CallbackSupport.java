/*
 * Matches responses to requests, either by an id placed in the JSON body (deprecated methods) or
 * by packet sequence number.
 */
package com.wellara.luban.comm.conn.extend.send;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;

import org.json.JSONObject;

public interface CallbackSupport {
    /**
     * 给发送给业务服务器的json中的相应位置添上id
     */
    @Deprecated
    void addMsgId(Msg msg, String id);

    /**
     * 判断业务服务器收到某条消息后返回的消息是否为该id对应的响应消息
     *
     * @param json json
     * @return true if 为响应消息
     */
    @Deprecated
    boolean isBusinessResponse(Msg msg, JSONObject json);

    boolean isSeqResponse(InKeConnPacket request, InKeConnPacket response);

}
