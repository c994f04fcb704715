package com.wellara.luban.comm.conn.tcp_channel.handler;

/**
 *
 * 网络编码【封装、解码】相关Handler的标记基类
 */
public interface InKeNettyHandler {
}
