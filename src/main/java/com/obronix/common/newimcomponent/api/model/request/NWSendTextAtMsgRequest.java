package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import java.util.List;

/**
 * 群聊 @ 消息
 */
public class NWSendTextAtMsgRequest implements ProguardKeep {

    public String content;

    public List<NWImBaseUserInfoEntity> userList;

    public int remindType;

    public long targetId;

    public Object extra;

    public NWImSimpleUserEntity senderInfo;

    public static class Builder {

        private final NWSendTextAtMsgRequest request = new NWSendTextAtMsgRequest();

        public Builder content(String content) {
            request.content = content;
            return this;
        }

        public Builder userList(List<NWImBaseUserInfoEntity> userList) {
            request.userList = userList;
            return this;
        }

        public Builder remindType(int remindType) {
            request.remindType = remindType;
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

        public NWSendTextAtMsgRequest build() {
            return request;
        }
    }
}
