package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * 群聊文本消息
 */
public class NWSendGroupTextMsgRequest implements ProguardKeep {

    public String content;

    public long targetId;

    public Object extra;

    public NWImSimpleUserEntity senderInfo;

    public static class Builder {

        private final NWSendGroupTextMsgRequest request = new NWSendGroupTextMsgRequest();

        public Builder content(String content) {
            request.content = content;
            return this;
        }

        public Builder targetId(long targetId) {
            request.targetId = targetId;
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

        public NWSendGroupTextMsgRequest build() {
            return request;
        }
    }
}
