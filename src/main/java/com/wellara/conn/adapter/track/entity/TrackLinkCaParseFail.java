package com.wellara.conn.adapter.track.entity;

import java.io.Serializable;

/**
 * 解析失败
 * */
public class TrackLinkCaParseFail implements Serializable {
    //链接的服务器
    public String host="";
    //链接的端口
    public String port="";
    //CMD_ID
    public String cmd="";
    //seq
    public String seq="";
    //协议版本
    public  String version="";
    //返回结果码 1-success所有的CMD,除PushMsg外 RET_SUCCESS优先适用, RES_SUCCESS次之.(PushMsg 的 ResCode用于flagbit
    public String rescode="";
    //包体长度
    public String body_len="";
    //解析失败的原因
    public String cause="";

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

    public String net_status="";
    public String net_score="";
    public String stability_score="";
    public String wait_score="";

}
