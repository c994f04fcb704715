package com.wellara.conn.adapter.track.entity;

import java.io.Serializable;

public class TrackLinkCaHandshake implements Serializable {
    //stat 状态">0=空 1=失败 2=成功">
    public String stat="";
    //链接的服务器
    public String host="";
    //链接的端口
    public String port="";
    //一帧数据耗时 单位ms
    public String cost="";
    //切断原因，用于调试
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
