package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * 单聊文本消息
 */
public class NWSendPrivateTextMsgRequest implements ProguardKeep {

    public String content;

    public Object extra;

    public NWImSimpleUserEntity senderInfo;

    public NWImSimpleUserEntity receiverInfo;

    public static class Builder {

        private final NWSendPrivateTextMsgRequest request = new NWSendPrivateTextMsgRequest();

        public Builder content(String content) {
            request.content = content;
            return this;
        }

        public Builder extra(Object extra) {
            request.extra = extra;
            return this;
        }

        public Builder senderInfo(long uid, String nick, String portrait) {
            request.senderInfo = new NWImSimpleUserEntity(uid, nick, portrait);
            return this;
        }

        public Builder receiverInfo(long uid, String nick, String portrait) {
            request.receiverInfo = new NWImSimpleUserEntity(uid, nick, portrait);
            return this;
        }

        public NWSendPrivateTextMsgRequest build() {
            return request;
        }
    }
}
