package com.wellara.conn.adapter.track.entity;

import java.io.Serializable;

public class TrackLinkCaBackup implements Serializable {
    //一帧数据耗时 单位ms
    public String cost="";
    //0=执行解密的结果
    public String code="";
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

    //http响应的msg_count
    public String msg_count="";


}
