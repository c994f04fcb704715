package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;

/**
 * 群聊语音消息
 */
public class NWSendGroupVoiceMsgRequest implements ProguardKeep {

    public String fileUri;

    public double duration;

    public String extend;

    public long targetId;

    public Object extra;

    public NWImSimpleUserEntity senderInfo;

    public static class Builder {

        private final NWSendGroupVoiceMsgRequest request = new NWSendGroupVoiceMsgRequest();

        public Builder fileUri(String fileUri) {
            request.fileUri = fileUri;
            return this;
        }

        public Builder duration(double duration) {
            request.duration = duration;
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

        public NWSendGroupVoiceMsgRequest build() {
            return request;
        }
    }
}
