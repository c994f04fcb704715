package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * 群聊图片消息
 */
public class NWSendGroupImageMsgRequest implements ProguardKeep {

    public String fileUri;

    public String extend;

    public long targetId;

    public Object extra;

    public NWImSimpleUserEntity senderInfo;

    public static class Builder {

        private final NWSendGroupImageMsgRequest request = new NWSendGroupImageMsgRequest();

        public Builder fileUri(String fileUri) {
            request.fileUri = fileUri;
            return this;
        }

        public Builder extend(String extend) {
            request.extend = extend;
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

        public NWSendGroupImageMsgRequest build() {
            return request;
        }
    }
}
