package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

/**
 * 群聊重发
 */
public class NWResendGroupMsgRequest<T extends NWChatMessageEntity<?>> implements ProguardKeep {

    public T msgEntity;

    public Object extra;

    public NWImSimpleUserEntity senderInfo;

    public static class Builder<T extends NWChatMessageEntity<?>> {

        private final NWResendGroupMsgRequest<T> request = new NWResendGroupMsgRequest<T>();

        public Builder<T> msgEntity(T msgEntity) {
            request.msgEntity = msgEntity;
            return this;
        }

        public Builder<T> extra(Object extra) {
            request.extra = extra;
            return this;
        }

        public Builder<T> senderInfo(long uid, String nick, String portrait) {
            request.senderInfo = new NWImSimpleUserEntity(uid, nick, portrait);
            return this;
        }

        public NWResendGroupMsgRequest<T> build() {
            return request;
        }
    }
}
