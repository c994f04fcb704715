package com.wellara.conn.adapter.track.entity;

import java.io.Serializable;

/**
 *     "ty": "link_ca",
 *     "id": "conn_break",
 *     "cause": "神马原因"
 * */
public class TrackLinkCaConnBreak implements Serializable {
    //0=close  cloe()成功或者发送close请求 2=logout 登出，主动断开 3=noop接收断开 4=会话加入新链接 5=网路改变的时候主动断开
    public String conn="";
    //切断原因，用于调试
    public String cause ="";
    /**
     * 连接状态
     * 0 连接空闲
     * 1 连接登录中
     * 2 连接KA中
     * 3 连接就绪
     * 4 连接关闭中
     * 5 连接Paused中
     * 6 连接重连中
     * 7 连接登出中
     * */
    public String conn_state="";

    public String host="";
    public String port="";
    public String net_status="";
    public String net_score="";
    public String stability_score="";
    public String wait_score="";
}
