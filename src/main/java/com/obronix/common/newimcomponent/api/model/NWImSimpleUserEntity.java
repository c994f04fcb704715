package com.obronix.common.newimcomponent.api.model;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 发送方/接收方的简要信息
 */
public class NWImSimpleUserEntity implements ProguardKeep {

    public long uid;

    public String nick;

    public String portrait;

    public NWImSimpleUserEntity() {
    }

    public NWImSimpleUserEntity(long uid, String nick, String portrait) {
        this.uid = uid;
        this.nick = nick;
        this.portrait = portrait;
    }
}
