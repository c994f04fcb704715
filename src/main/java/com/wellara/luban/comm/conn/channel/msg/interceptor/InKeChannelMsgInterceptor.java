/*
 * A single filtering or transforming step in an intercept chain.
 */
package com.wellara.luban.comm.conn.channel.msg.interceptor;

public interface InKeChannelMsgInterceptor<T> {

    //返回null表示拦截该条消息
    T intercept(T msg);
}
