/*
 * Checks IM records and request parameters before use and logs failures. The first group returns
 * true when a conversation, message or status record is usable: it must be non-null with a
 * positive version id and, for messages, a positive message id. A record that is present but
 * invalid is logged as JSON. The second group returns true when parameters are invalid and builds
 * on customDataVerify for the shared target id and conversation type check. Callers must mind
 * which meaning of true each method uses.
 */
package com.obronix.common.newimcomponent.domain.utils;

import android.text.TextUtils;

import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;

public class VerifyDataUtil {

    // ====================================================高优先级业务数据检验==============================================================
    public static <T extends NWConversationEntity<?, ?>> boolean conversationVersionId(T oneConversationEntity) {
        // A null entity and a non-positive versionId both fail; only a non-null entity is logged,
        // since only then is there a record to print.
        if (oneConversationEntity == null || oneConversationEntity.versionId <= 0) {
            if (oneConversationEntity != null) {
                IKLog.e("NWIMSDK", "[Conversations] 会话原始数据:" + Jsons.toJson(oneConversationEntity));
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rule as the generic overload, applied to a stored conversation row.
     */
    public static boolean conversationVersionId(ConversationTableEntity oneConversationEntity) {
        if (oneConversationEntity == null || oneConversationEntity.versionId <= 0) {
            if (oneConversationEntity != null) {
                IKLog.e("NWIMSDK", "[Conversations] 会话原始数据:" + Jsons.toJson(oneConversationEntity));
            }
            return false;
        } else {
            return true;
        }
    }


    public static boolean msgVersionId(ChatMsgTableEntity chatMsgTableEntity) {
        // Both versionId and messageId must be positive; for example, versionId 5 with messageId 0
        // fails.
        if (chatMsgTableEntity == null || chatMsgTableEntity.versionId <= 0 || chatMsgTableEntity.messageId <= 0) {
            if (chatMsgTableEntity != null) {
                IKLog.e("NWIMSDK", "[msg] 消息原始数据:" + Jsons.toJson(chatMsgTableEntity));
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Same check as for message rows, applied to a status row; failures are logged under the same
     * [msg] tag as messages.
     */
    public static boolean msgStatusVersionId(MsgStatusTableEntity chatMsgTableEntity) {
        if (chatMsgTableEntity == null || chatMsgTableEntity.versionId <= 0 || chatMsgTableEntity.messageId <= 0) {
            if (chatMsgTableEntity != null) {
                IKLog.e("NWIMSDK", "[msg] 消息原始数据:" + Jsons.toJson(chatMsgTableEntity));
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Network-model counterpart of the message row check above.
     */
    public static <T extends NWChatMessageEntity<?>> boolean msgVersionId(T msgEntity) {
        if (msgEntity == null || msgEntity.versionId <= 0 || msgEntity.messageId <= 0) {
            if (msgEntity != null) {
                IKLog.e("NWIMSDK", "[msg] 消息原始数据:" + Jsons.toJson(msgEntity));
            }
            return false;
        } else {
            return true;
        }
    }
    // ====================================================低优先级业务数据检验==============================================================

    /**
     * 发送消息时候的业务数据检验
     */
    public static <T extends NWChatMessageEntity<?>> boolean sendMsgParameter(final long targetId,
                                                                              final int conversationType,
                                                                              final SendMsgListener<T> sendMsgListener,
                                                                              T msgEntity) {
        // On invalid input the listener is told at once with code -1001 and the original message,
        // and returning true tells the caller to stop. sendMsgListener is dereferenced only on
        // this failure path.
        if (customDataVerify(targetId, conversationType)) {
            sendMsgListener.onFailed(-1001,
                    "invalid parameters", msgEntity);
            return true;
        }
        return false;
    }

    /**
     * Returns true when invalid. Only conversation types 1 and 2 pass, so targetId 42 with type 3
     * fails, and so does targetId 0 with type 1.
     */
    public static <T extends NWChatMessageEntity<?>> boolean customDataVerify(final long targetId,
                                                                              final int conversationType) {
        if (targetId <= 0 || !(conversationType == 1 || conversationType == 2)) {
            IKLog.e("NWIMSDK",
                    "⚠️⚠️⚠️⚠️⚠️⚠️ invalid parameters! targetId = %s ,conversationType = %s", targetId, conversationType);
            return true;
        }
        return false;
    }

    /**
     * 删除消息数据检验
     */
    public static boolean deleteMsgVerify(final long targetId,
                                          final int conversationType,
                                          final long messageId) {
        // A bad target or type is logged twice: once inside customDataVerify and again here with
        // the messageId, because this log runs for either cause.
        if (customDataVerify(targetId, conversationType) || messageId <= 0) {
            IKLog.e("NWIMSDK",
                    "⚠️⚠️⚠️⚠️⚠️⚠️ invalid parameters! messageId = %s", messageId);
            return true;
        }
        return false;
    }

    /**
     * 会话置顶状态数据检验
     */
    public static boolean conversationTopStatusVerify(final long targetId,
                                                      final int conversationType,
                                                      final long topSign) {
        // topSign must be exactly 0 or 1; a value such as 2 or -1 is rejected.
        if (customDataVerify(targetId, conversationType)
                || (topSign != 0 && topSign != 1)) {
            IKLog.e("NWIMSDK",
                    "⚠️⚠️⚠️⚠️⚠️⚠️ invalid parameters! topSign = %s", topSign);
            return true;
        }
        return false;
    }

    /**
     * 会话免打扰状态数据检验
     */
    public static boolean conversationNotificationStatusVerify(final long targetId,
                                                               final int conversationType,
                                                               final long notificationStatus) {
        // Same 0-or-1 rule as the top flag, applied to the notification status.
        if (customDataVerify(targetId, conversationType)
                || (notificationStatus != 0 && notificationStatus != 1)) {
            IKLog.e("NWIMSDK",
                    "⚠️⚠️⚠️⚠️⚠️⚠️ invalid parameters! notificationStatus = %s", notificationStatus);
            return true;
        }
        return false;
    }

    /**
     * 会话草稿数据检验
     */
    public static boolean textMessageDraftVerify(final long targetId,
                                                 final int conversationType,
                                                 final String draft) {
        // A null or zero-length draft fails, as does a bad target or type; both cases share the
        // draft log line below.
        if (customDataVerify(targetId, conversationType)
                || TextUtils.isEmpty(draft)) {
            IKLog.e("NWIMSDK",
                    "⚠️⚠️⚠️⚠️⚠️⚠️ invalid parameters! draft = %s", draft);
            return true;
        }
        return false;
    }

}
