package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * 群聊自定义消息
 */
public class NWSendGroupCustomMsgRequest<C extends BaseMessageContent> implements ProguardKeep {

    public C content;

    public int contentType;

    public long targetId;

    public Object extra;

    public NWImSimpleUserEntity senderInfo;

    public static class Builder<C extends BaseMessageContent> {

        private final NWSendGroupCustomMsgRequest<C> request = new NWSendGroupCustomMsgRequest<C>();

        public Builder<C> content(C content, int contentType) {
            request.content = content;
            request.contentType = contentType;
            return this;
        }

        public Builder<C> targetId(long targetId) {
            request.targetId = targetId;
            return this;
        }

        public Builder<C> extra(Object extra) {
            request.extra = extra;
            return this;
        }

        public Builder<C> senderInfo(long uid, String nick, String portrait) {
            request.senderInfo = new NWImSimpleUserEntity(uid, nick, portrait);
            return this;
        }

        public NWSendGroupCustomMsgRequest<C> build() {
            return request;
        }
    }
}
