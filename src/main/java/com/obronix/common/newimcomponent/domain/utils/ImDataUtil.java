/*
 * Converts IM data between three shapes: raw JSON (strings, Gson elements, network responses),
 * database rows (ChatMsgTableEntity, ConversationTableEntity, UserInfoTableEntity,
 * MsgStatusTableEntity) and the generic message and conversation entities, filtering list
 * conversions through VerifyDataUtil version checks. It also builds outgoing local messages and
 * the matching conversation entries from the host user held by ImCenter and version ids read
 * through the ImDatabaseManager DAO. Helpers for paging reduce entity lists to minimum version
 * ids. The message helpers fit together in order: gatherMsgds collects uids and message ids, the
 * two build…Map methods key user and status rows by those ids, and mergeInfo writes the looked-up
 * data back onto the messages.
 */
package com.obronix.common.newimcomponent.domain.utils;

import android.util.Pair;

import com.google.gson.JsonElement;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.ImCenter;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterDataUtils;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;
import com.obronix.common.newimcomponent.db.ImDatabaseManager;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;
import com.obronix.common.newimcomponent.db.table.UserInfoTableEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWAtContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;
import com.obronix.common.newimcomponent.net.model.NWVoiceContent;
import com.obronix.common.newimcomponent.repositry.BizContentTypeManager;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls share no state except the ImCenter and
 * ImDatabaseManager singletons some of them read.
 */
public class ImDataUtil {

    /**
     * Parses each string with NWChatMessageEntity.fromJson into clazz and keeps input order,
     * dropping entries whose parse gives null; a null or empty list yields a new empty mutable
     * list, and no version check is applied here.
     */
    public static <T extends NWChatMessageEntity<?>> List<T> convertToChatMsgs(List<String> dataSourceStrs, Class<T> clazz) {
        if (dataSourceStrs == null || dataSourceStrs.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> newList = new ArrayList<>(dataSourceStrs.size());
        for (int i = 0; i < dataSourceStrs.size(); i++) {
            String dataSourceStr = dataSourceStrs.get(i);
            T item = NWChatMessageEntity.fromJson(dataSourceStr, clazz);
            if (item == null) {
                continue;
            }
            newList.add(item);
        }
        return newList;
    }

    /**
     * Same as convertToChatMsgs but parses each row's stored originDataString; a null element in
     * the list throws NullPointerException when its field is read.
     */
    public static <T extends NWChatMessageEntity<?>> List<T> convertToChatMessages(List<ChatMsgTableEntity> dataSourceStrs, Class<T> clazz) {
        if (dataSourceStrs == null || dataSourceStrs.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> newList = new ArrayList<>(dataSourceStrs.size());
        for (int i = 0; i < dataSourceStrs.size(); i++) {
            ChatMsgTableEntity item00 = dataSourceStrs.get(i);
            T item = NWChatMessageEntity.fromJson(item00.originDataString, clazz);
            if (item == null) {
                continue;
            }
            newList.add(item);
        }
        return newList;
    }

    /**
     * Unlike the message parsers, each parsed item, null included, goes to
     * VerifyDataUtil.conversationVersionId, and only items it accepts are kept, in input order.
     */
    public static <T extends NWConversationEntity<?, ?>> List<T> convertToConversations(List<String> dataSourceStrs, Class<T> clazz) {
        if (dataSourceStrs == null || dataSourceStrs.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> newList = new ArrayList<>(dataSourceStrs.size());
        for (int i = 0; i < dataSourceStrs.size(); i++) {
            String dataSourceStr = dataSourceStrs.get(i);
            T item = NWConversationEntity.fromJson(dataSourceStr, clazz);
            if (VerifyDataUtil.conversationVersionId(item)) {
                newList.add(item);
            }
        }
        return newList;
    }

    /**
     * Null or empty input returns null; otherwise the parse result is returned as is, with no
     * version filtering, unlike the list variants.
     */
    public static <T extends NWConversationEntity<?, ?>> T convertToConversation(String dataSourceStr, Class<T> clazz) {
        if (dataSourceStr == null || dataSourceStr.isEmpty()) {
            return null;
        }
        T item = NWConversationEntity.fromJson(dataSourceStr, clazz);
        return item;
    }

    /**
     * Each element is turned back into JSON text with toString so the shared string parser can be
     * reused, then filtered exactly like convertToConversations; a null element throws
     * NullPointerException.
     */
    public static <T extends NWConversationEntity<?, ?>> List<T> toConversations(List<JsonElement> jsonElements, Class<T> clazz) {

        if (jsonElements == null || jsonElements.isEmpty()) {
            return new ArrayList<>();
        }

        List<T> newList = new ArrayList<>(jsonElements.size());

        for (int i = 0; i < jsonElements.size(); i++) {
            JsonElement jsonElement = jsonElements.get(i);
            T item = NWConversationEntity.fromJson(jsonElement.toString(), clazz);
            if (VerifyDataUtil.conversationVersionId(item)) {
                newList.add(item);
            }
        }

        return newList;
    }

    /**
     * Wraps one item in a new mutable list; a null item gives a one-element list holding null.
     */
    public static <T extends NWConversationEntity<?, ?>> List<T> toConversations(T item) {
        List<T> newList = new ArrayList<>();
        newList.add(item);
        return newList;
    }

    /**
     * Null gives an empty list; otherwise the result has the row only when
     * VerifyDataUtil.msgVersionId accepts it, so it holds zero or one element.
     */
    public static List<ChatMsgTableEntity> toChatMsgTables(ChatMsgTableEntity item) {
        if (item == null) {
            return new ArrayList<>();
        }
        List<ChatMsgTableEntity> newList = new ArrayList<>();
        if (VerifyDataUtil.msgVersionId(item)) {
            newList.add(item);
        }
        return newList;
    }

    /**
     * Sorts in place, oldest createTime first. The comparator maps the long difference to -1, 0 or
     * 1 instead of casting it, since casting a long to int keeps only the low 32 bits and can flip
     * the sign; for example 5 against 3 gives difference 2 and returns 1. Collections.sort is
     * stable, so rows with equal createTime keep their prior order.
     */
    public static void sortChatTable(List<ChatMsgTableEntity> list) {
        Collections.sort(list, (lhs, rhs) -> {
            long diffTime = lhs.createTime - rhs.createTime;
            if (diffTime > 0) {
                return 1;
            } else if (diffTime < 0) {
                return -1;
            }
            return 0;
        });
    }

    /**
     * Same ordering rule as sortChatTable, applied to message entities in place.
     */
    public static <T extends NWChatMessageEntity<?>> void sortChatMsgs(List<T> list) {
        Collections.sort(list, (lhs, rhs) -> {
            long diffTime = lhs.createTime - rhs.createTime;
            if (diffTime > 0) {
                return 1;
            } else if (diffTime < 0) {
                return -1;
            }
            return 0;
        });
    }

    /**
     * Builds rows straight from each element with ChatMsgTableEntity.fromJson, skipping entity
     * parsing, and keeps only rows VerifyDataUtil.msgVersionId accepts.
     */
    public static List<ChatMsgTableEntity> convertToChatTableList(List<JsonElement> jsonElements) {
        if (jsonElements == null || jsonElements.isEmpty()) {
            return new ArrayList<>();
        }
        List<ChatMsgTableEntity> newList = new ArrayList<>(jsonElements.size());

        for (int i = 0; i < jsonElements.size(); i++) {
            JsonElement jsonElement = jsonElements.get(i);

            ChatMsgTableEntity item = ChatMsgTableEntity.fromJson(jsonElement);
            if (VerifyDataUtil.msgVersionId(item)) {
                newList.add(item);
            }
        }
        return newList;
    }

    /**
     * Row counterpart of toConversations: each element becomes a ConversationTableEntity and is
     * kept only if conversationVersionId accepts it.
     */
    public static List<ConversationTableEntity> toConversationTableList(List<JsonElement> jsonElements) {

        if (jsonElements == null || jsonElements.isEmpty()) {
            return new ArrayList<>();
        }

        List<ConversationTableEntity> newList = new ArrayList<>(jsonElements.size());

        for (int i = 0; i < jsonElements.size(); i++) {
            JsonElement jsonElement = jsonElements.get(i);
            ConversationTableEntity item = ConversationTableEntity.fromJson(jsonElement);
            if (VerifyDataUtil.conversationVersionId(item)) {
                newList.add(item);
            }
        }

        return newList;

    }

    /**
     * Converts every entity with no filtering, so the output has the same size and order as the
     * input.
     */
    public static <T extends NWConversationEntity<?, ?>> List<ConversationTableEntity> toConversationTables(List<T> items) {

        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }

        List<ConversationTableEntity> newList = new ArrayList<>(items.size());

        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            ConversationTableEntity newItem = ConversationTableEntity.fromConversationItem(item);
            newList.add(newItem);
        }

        return newList;
    }

    /**
     * A null item returns a fresh empty row rather than null, so callers always receive an object.
     */
    public static <T extends NWConversationEntity<?, ?>> ConversationTableEntity toConversationTable(T item) {
        if (item == null) {
            return new ConversationTableEntity();
        }
        ConversationTableEntity newItem = ConversationTableEntity.fromConversationItem(item);
        return newItem;
    }

    /**
     * Joins the two values with an underscore, for example target 1001 with type 2 gives "1001_2",
     * so one target under different conversation types gets distinct ids.
     */
    public static String genConversationId(long targetId, int conversationType) {
        return targetId + "_" + conversationType;
    }

    /**
     * optLong and optInt return 0 for missing keys, so an extra object lacking both target_id and
     * conversation_type matches targetId 0 with conversationType 0; a null extraJson always gives
     * false.
     */
    public static boolean isCurrentConversationMsg(long targetId, int conversationType, JSONObject extraJson) {

        boolean result = false;

        if (extraJson == null) {
            return result;
        }

        long targetId00 = extraJson.optLong("target_id");
        int conversationType00 = extraJson.optInt("conversation_type");

        if (targetId == targetId00 && conversationType == conversationType00) {
            result = true;
        }

        return result;
    }

    /**
     * Builds the conversation entry for a message the host just created locally. An existing row
     * for the host, target and type is re-parsed from its stored JSON and updated; otherwise a new
     * instance is made by reflection, which needs an accessible no-argument constructor on clazz.
     * Both branches set the same last-message fields, but only the new-entry branch sets name,
     * portrait and topSign. Nothing is written to the database here.
     */
    public static <T extends NWConversationEntity<?, ?>, C extends NWChatMessageEntity> T generateLocalConversationItem(Class<T> clazz,
                                                                                                                        C localMsg,
                                                                                                                        NWImSimpleUserEntity localSenderUserInfo,
                                                                                                                        NWImSimpleUserEntity localReceiverUserInfo) {
        T item = null;
        long hostUid = ImCenter.getInstance().getHostUid();

        try {

            // The lookup is keyed by the host uid as well, so each logged-in account reads only
            // its own conversation rows.
            ConversationTableEntity localItem = ImDatabaseManager.getInstance().getDAO().getConversation(hostUid, localMsg.targetId, localMsg.conversationType);

            if (localItem != null) {
                item = ImDataUtil.convertToConversation(localItem.originDataString, clazz);

                // The DAO version is used when non-zero; a 0 result falls back to the current time
                // in milliseconds, so the entry always gets a non-zero versionId.
                long versionId = ImDatabaseManager.getInstance().getDAO().getFetchNewConversationVersion(hostUid, 0);
                long localTime = System.currentTimeMillis();
                item.versionId = (versionId == 0 ? localTime : versionId);

                item.updateTime = System.currentTimeMillis();
                // Deletion and unread state are reset to 0 whatever the stored row held.
                item.delStatus = 0;
                item.unreadCount = 0;

                item.lastMsgId = localMsg.messageId;
                item.lastMsgContentType = localMsg.contentType;
                item.lasMsgContent = localMsg.content;
                // Sender uid and nick come from localSenderUserInfo, not from the message; if it
                // is null a NullPointerException is raised and caught below.
                item.lastMsgSenderId = localSenderUserInfo.uid;
                item.lastMsgNickName = localSenderUserInfo.nick;

                item.isLastMsgLocal = true;
                // Status 2 matches the status generateLocalMsgItem gives local messages, keeping
                // the entry in step with the message it describes.
                item.lastMsgStatus = 2;

                // Any non-zero recallStatus counts as recalled.
                item.lastMsgRecalled = localMsg.recallStatus == 0 ? false : true;

            } else {

                // Reached only when no stored row exists, so target and type must be copied from
                // the message explicitly.
                item = clazz.newInstance();
                item.targetId = localMsg.targetId;
                item.conversationType = localMsg.conversationType;

                item.updateTime = System.currentTimeMillis();
                item.delStatus = 0;
                item.unreadCount = 0;

                item.lastMsgId = localMsg.messageId;
                item.lastMsgContentType = localMsg.contentType;
                item.lasMsgContent = localMsg.content;
                item.lastMsgSenderId = localSenderUserInfo.uid;
                item.lastMsgNickName = localSenderUserInfo.nick;

                item.isLastMsgLocal = true;
                item.lastMsgStatus = 2;

                item.lastMsgRecalled = localMsg.recallStatus == 0 ? false : true;

                long versionId = ImDatabaseManager.getInstance().getDAO().getFetchNewConversationVersion(hostUid, 0);
                long localTime = System.currentTimeMillis();
                item.versionId = versionId == 0 ? localTime : versionId;


                // A null receiver leaves name and portrait null; existing rows in the other branch
                // keep their stored values instead.
                item.conversationName = localReceiverUserInfo != null ? localReceiverUserInfo.nick : null;
                item.conversationPortrait = localReceiverUserInfo != null ? localReceiverUserInfo.portrait : null;

                // topSign 0 puts the new entry in the normal group that
                // minConversationTopAndNormalVersionId tracks apart from topSign 1.
                item.topSign = 0;
            }


        } catch (IllegalAccessException e) {
            // Each failure is only printed; the method then returns item as it stood, which is
            // null if the failure came before assignment or partly filled if it came after.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Clears the last-message fields of a stored conversation and writes the result back through
     * the DAO, returning the updated entity. It returns null when no row exists for the host,
     * target and type, or when any exception is thrown. lastMsgContentType, versionId and
     * updateTime keep their stored values.
     */
    public static <T extends NWConversationEntity<?, ?>, C extends NWChatMessageEntity> T generateLocalConversationItem(Class<T> clazz,
                                                                                                                        long targetId,
                                                                                                                        int conversationType) {
        T item = null;
        long hostUid = ImCenter.getInstance().getHostUid();

        try {
            ConversationTableEntity localItem = ImDatabaseManager.getInstance().getDAO().getConversation(hostUid, targetId, conversationType);

            if (localItem != null) {
                item = ImDataUtil.convertToConversation(localItem.originDataString, clazz);

                // reset the last message to an empty content of the same type
                if (item.lasMsgContent != null) {
                    // The fresh content is made by reflection from the stored content's runtime
                    // class, so that class needs an accessible no-argument constructor; otherwise
                    // the exception is logged below and null is returned.
                    item.lasMsgContent = item.lasMsgContent.getClass().newInstance();
                }
                item.lastMsgNickName = null;
                item.lastMsgSenderId = 0;
                item.lastMsgId = 0;

                item.unreadCount = 0;
                item.lastMsgRecalled = false;

                // The entity is turned back into a row and inserted so the cleared state is
                // persisted before the caller gets it.
                ConversationTableEntity localItem00 = ConversationTableEntity.fromConversationItem(item);

                ImDatabaseManager.getInstance().getDAO().insertConversation(localItem00);

                return item;
            }

        } catch (Exception e) {
            // Logs under the NWIMSDK tag, then falls through to return null, the same result as a
            // missing row.
            IKLog.e("NWIMSDK", e.toString(), new Object[0]);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Rebuilds a conversation's last-message fields from the message row(s) the DAO returns for
     * lastMsgVersionId. With no matching message it falls back to the clearing overload, which
     * also persists the result; otherwise it only updates the in-memory entity and writes nothing.
     * Exceptions are not caught here. If no conversation row exists, item stays null and null is
     * returned.
     */
    public static <T extends NWConversationEntity<?, ?>, C extends NWChatMessageEntity> T generateLocalConversationItem(Class<T> clazz,
                                                                                                                        long lastMsgVersionId,
                                                                                                                        long targetId,
                                                                                                                        int conversationType) {
        T item = null;
        long hostUid = ImCenter.getInstance().getHostUid();

        List<ChatMsgTableEntity> tempItems = ImDatabaseManager.getInstance().getDAO().getMaxChatMessages(lastMsgVersionId);
        ConversationTableEntity localItem;
        // An empty DAO result means no message matched the version, so the stored conversation is
        // cleared instead.
        if (tempItems.isEmpty() || (!tempItems.isEmpty() && tempItems.size() <= 0)) {
            item = generateLocalConversationItem(clazz, targetId, conversationType);
        } else {
            localItem = ImDatabaseManager.getInstance().getDAO().getConversation(hostUid, targetId, conversationType);

            if (localItem != null) {
                // Only the first row is used; which row comes first is set by the DAO query.
                ChatMsgTableEntity tempItem = tempItems.get(0);
                // The status row lookup decides the recall flag below: any status row for the
                // message id counts as recalled.
                MsgStatusTableEntity msgStatusItem = ImDatabaseManager.getInstance().getDAO().getMsgStatus(tempItem.messageId);
                NWChatMessageEntity chatMsgItem = NWChatMessageEntity.fromJson(tempItem.originDataString, NWChatMessageEntity.class);

                item = ImDataUtil.convertToConversation(localItem.originDataString, clazz);
                // Either parse failing returns null without touching the stored conversation.
                if (item == null || chatMsgItem == null) {
                    return null;
                }
                item.delStatus = 0;
                item.unreadCount = 0;
                item.lastMsgId = chatMsgItem.messageId;
                item.lastMsgContentType = chatMsgItem.contentType;
                item.lasMsgContent = chatMsgItem.content;
                // Unlike the first overload, which reads recallStatus, recall here depends only on
                // whether a status row exists.
                item.lastMsgRecalled = msgStatusItem != null ? true : false;

                // Sender data comes from the user table by the message's ownerId; if no user row
                // exists the stored lastMsgSenderId and lastMsgNickName are left as they were.
                UserInfoTableEntity userItem = ImDatabaseManager.getInstance().getDAO().getUserInfo(chatMsgItem.ownerId);
                if (userItem != null) {
                    item.lastMsgSenderId = userItem.uid;
                    item.lastMsgNickName = userItem.nick;
                }

                // Local flag and status are copied from the message instead of being fixed at true
                // and 2 as in the first overload.
                item.isLastMsgLocal = chatMsgItem.isLocal;
                item.lastMsgStatus = chatMsgItem.status;

            }
        }

        return item;
    }

    /**
     * Text entry point: builds a content object for the type, stores the text in it, and when the
     * content is a Flutter wrapper and contentType is 1 also fills the wrapper, then hands off to
     * the content-based overload.
     */
    public static <T extends NWChatMessageEntity<?>> T generateLocalMsgItem(Class<T> clazz,
                                                                            String msgContent,
                                                                            int contentType,
                                                                            int conversationType,
                                                                            long targetId,
                                                                            long sequenceId) {
        BaseMessageContent content = newContent(contentType);
        // newContent returns null when reflection fails; the null content is still passed on, so
        // the message is built with no content.
        if (content != null) content.content = msgContent;
        if (content instanceof NwFlutterContentWrapper) {
            if (contentType == 1) {
                ImFlutterDataUtils.wrapFlutterTextContent((NwFlutterContentWrapper) content, msgContent);
            }
        }
        return generateLocalMsgItem(clazz, content, contentType, conversationType, targetId, sequenceId);
    }

    /**
     * Builds an outgoing message owned by the host with status 2, isLocal true and messageId 0.
     * Its versionId is the conversation's current maximum from the DAO, not a new larger value.
     * Reflection failure is printed and null is returned.
     */
    public static <T extends NWChatMessageEntity<?>, C extends BaseMessageContent> T generateLocalMsgItem(Class<T> clazz,
                                                                                                            C msgContent,
                                                                                                            int contentType,
                                                                                                            int conversationType,
                                                                                                            long targetId,
                                                                                                            long sequenceId) {
        T item = null;

        long localTime = System.currentTimeMillis();

        long hostId = ImCenter.getInstance().getHostUid();

        long versionId = ImDatabaseManager.getInstance().getDAO().getMaxVersionId(hostId, targetId, conversationType);

        // For example, a conversation with no stored messages makes the DAO return 0, so versionId
        // becomes localTime, the same value as createTime.
        versionId = versionId == 0 ? localTime : versionId;

        try {

            item = clazz.newInstance();

            item.contentType = contentType;
            item.conversationType = conversationType;
            item.extra = null;
            // createTime and updateTime share one timestamp read before the DAO call, so
            // sortChatMsgs orders these messages by that moment.
            item.createTime = localTime;

            //item.messageId 对本地消息来说无意义
            item.messageId = 0L;
            item.versionId = versionId;
            item.isSender = true;
            // ownerId and userInfo are both taken from ImCenter's host data, matching isSender
            // true.
            item.ownerId = ImCenter.getInstance().getHostUid();
            item.sequenceId = sequenceId;

            item.status = 2;

            item.targetId = targetId;
            item.updateTime = localTime;
            item.content = msgContent;

            item.isLocal = true;

            item.userInfo = ImCenter.getInstance().getHostUserInfo();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (InstantiationException e) {
            e.printStackTrace();

        }


        return item;
    }

    /**
     * Looks up the content class registered for the type in BizContentTypeManager; unregistered
     * types fall back to BaseMessageContent, so callers still get a plain content object. The cast
     * to T is unchecked, so a mismatch surfaces as a ClassCastException where the caller assigns
     * the result, not here. Reflection failures are printed and give null.
     */
    private static <T extends BaseMessageContent> T newContent(int contentType) {
        Class itemClazz = BizContentTypeManager.getInstance().getMsgClass(contentType);
        if (itemClazz == null) {
            itemClazz = BaseMessageContent.class;
        }

        T content = null;
        try {
            content = (T) itemClazz.newInstance();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (InstantiationException e) {
            e.printStackTrace();

        }

        return content;
    }

    /**
     * Same construction as generateLocalMsgItem except status is 0 instead of 2 and the caller
     * supplies the content object directly, with no newContent lookup or Flutter wrapping.
     */
    public static <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> T generateBizInsertMsg(Class<T> clazz,
                                                                                                            C msgContent,
                                                                                                            int contentType,
                                                                                                            int conversationType,
                                                                                                            long targetId,
                                                                                                            long sequenceId) {
        T item = null;

        long localTime = System.currentTimeMillis();

        long hostId = ImCenter.getInstance().getHostUid();

        long versionId = ImDatabaseManager.getInstance().getDAO().getMaxVersionId(hostId, targetId, conversationType);

        versionId = versionId == 0 ? localTime : versionId;

        try {

            item = clazz.newInstance();

            item.contentType = contentType;
            item.conversationType = conversationType;
            item.extra = null;
            item.createTime = localTime;

            //item.messageId 对本地消息来说无意义
            item.messageId = 0L;
            item.versionId = versionId;
            item.isSender = true;
            item.ownerId = ImCenter.getInstance().getHostUid();
            item.sequenceId = sequenceId;

            item.status = 0;

            item.targetId = targetId;
            item.updateTime = localTime;
            item.content = msgContent;

            item.userInfo = ImCenter.getInstance().getHostUserInfo();

            item.isLocal = true;

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Image variant: the path goes into content, NWImageContent also gets extend, width and
     * height, and a Flutter wrapper is filled only when contentType is 2. The two instanceof
     * checks are independent, so a class that is both gets both updates.
     */
    public static <T extends NWChatMessageEntity<?>> T generateLocalImageMsg(Class<T> clazz,
                                                                             String path,
                                                                             String extend,
                                                                             int width,
                                                                             int height,
                                                                             int contentType,
                                                                             int conversationType,
                                                                             long targetId,
                                                                             long sequenceId) {
        BaseMessageContent content = newContent(contentType);
        if (content != null) {
            content.content = path;
            if (content instanceof NWImageContent) {
                NWImageContent curContent = (NWImageContent) content;
                curContent.extend = extend;
                curContent.width = width;
                curContent.height = height;
            }
            if (content instanceof NwFlutterContentWrapper) {
                if (contentType == 2) {
                    ImFlutterDataUtils.wrapFlutterImageContent((NwFlutterContentWrapper) content, path, width, height, extend);
                }
            }
        }
        return generateLocalMsgItem(clazz, content, contentType, conversationType, targetId, sequenceId);
    }

    /**
     * Voice variant: NWVoiceContent receives duration and extend, and the Flutter wrapper is
     * filled only when contentType is 3; the path is the content string either way.
     */
    public static <T extends NWChatMessageEntity<?>> T generateLocalVoiceMsg(Class<T> clazz,
                                                                             String path,
                                                                             double duration,
                                                                             String extend,
                                                                             int contentType,
                                                                             int conversationType,
                                                                             long targetId,
                                                                             long sequenceId) {
        BaseMessageContent content = newContent(contentType);
        if (content != null) {
            content.content = path;
            if (content instanceof NWVoiceContent) {
                NWVoiceContent curContent = (NWVoiceContent) content;
                curContent.duration = duration;
                curContent.extend = extend;
            }
            if (content instanceof NwFlutterContentWrapper) {
                if (contentType == 3) {
                    ImFlutterDataUtils.wrapFlutterVoiceContent((NwFlutterContentWrapper) content, path, duration, extend);
                }
            }
        }

        return generateLocalMsgItem(clazz, content, contentType, conversationType, targetId, sequenceId);
    }

    /**
     * At variant: NWAtContent receives users and type, and the Flutter wrapper is filled only when
     * contentType is 35.
     */
    public static <T extends NWChatMessageEntity<?>> T generateLocalAtMsg(Class<T> clazz,
                                                                           String text,
                                                                           List<NWImBaseUserInfoEntity> users,
                                                                           int contentType,
                                                                           int conversationType,
                                                                           int type,
                                                                           long targetId,
                                                                           long sequenceId) {
        BaseMessageContent content = newContent(contentType);
        if (content != null) {
            content.content = text;
            if (content instanceof NWAtContent) {
                NWAtContent curContent = (NWAtContent) content;
                // The caller's list object itself is stored, so later changes the caller makes to
                // it show up in the content.
                curContent.users = users;
                curContent.type = type;
            }
            if (content instanceof NwFlutterContentWrapper) {
                if (contentType == 35) {
                    ImFlutterDataUtils.wrapFlutterAtContent((NwFlutterContentWrapper) content, text, users, type);
                }
            }
        }

        return generateLocalMsgItem(clazz, content, contentType, conversationType, targetId, sequenceId);
    }

    /**
     * An empty list returns the passed version; otherwise the passed version is ignored and the
     * smallest versionId wins, for example [30, 12, 25] gives 12 even if version is 5. A null list
     * throws NullPointerException.
     */
    public static <T extends NWChatMessageEntity<?>> long minMsgVersionId(List<T> items,
                                                                          long version) {

        if (items.isEmpty()) {
            return version;
        }

        long minVersionId = Long.MAX_VALUE;
        for (T item : items) {
            if (item.versionId < minVersionId) {
                minVersionId = item.versionId;
            }
        }

        return minVersionId;
    }

    /**
     * Same rule as minMsgVersionId for conversation entities.
     */
    public static <T extends NWConversationEntity<?, ?>> long minConversationVersionId(List<T> items,
                                                                                       long version) {

        if (items.isEmpty()) {
            return version;
        }

        long minVersionId = Long.MAX_VALUE;
        for (T item : items) {
            if (item.versionId < minVersionId) {
                minVersionId = item.versionId;
            }
        }

        return minVersionId;
    }

    /**
     * Tracks two minimums: topSign 0 items feed the normal minimum and topSign 1 items the top
     * minimum, other values are ignored. Each side falls back to its own passed version when none
     * of its items appear. For example, top 50, normal 40, normal 35 and a topSign 2 item at 1
     * give (50, 35); with no topSign 1 items the result is (topVersion, 35).
     */
    public static <T extends NWConversationEntity<?, ?>> Pair<Long, Long> minConversationTopAndNormalVersionId(List<T> items,
                                                                                                               long topVersion,
                                                                                                               long normalVersion) {


        if (items.isEmpty()) {
            return new Pair<>(topVersion, normalVersion);
        }

        long minTopVersionId = Long.MAX_VALUE;
        long minNormalVersionId = Long.MAX_VALUE;

        for (T item : items) {
            switch (item.topSign) {
                case 0:
                    if (item.versionId < minNormalVersionId) {
                        minNormalVersionId = item.versionId;
                    }
                    break;
                case 1:
                    if (item.versionId < minTopVersionId) {
                        minTopVersionId = item.versionId;
                    }
                    break;
                default:
                    break;
            }
        }

        // Long.MAX_VALUE doubles as the "none seen" marker, so an item whose versionId is exactly
        // Long.MAX_VALUE is also replaced by the fallback.
        minTopVersionId = minTopVersionId != Long.MAX_VALUE ? minTopVersionId : topVersion;
        minNormalVersionId = minNormalVersionId != Long.MAX_VALUE ? minNormalVersionId : normalVersion;

        return new Pair<>(minTopVersionId, minNormalVersionId);

    }

    /**
     * A null item returns a fresh empty row instead of null.
     */
    public static <T extends NWImBaseUserInfoEntity> UserInfoTableEntity toUserInfoTable(T item) {

        if (item == null) {
            return new UserInfoTableEntity();
        }

        UserInfoTableEntity newItem = UserInfoTableEntity.fromUserInfoEntity(item);
        return newItem;
    }

    /**
     * Wraps one item in a new mutable list; a null item gives a one-element list holding null.
     */
    public static <T extends NWImBaseUserInfoEntity> List<T> toUserInfos(T item) {
        List<T> newList = new ArrayList<>();
        newList.add(item);
        return newList;
    }

    /**
     * Returns (uids, messageIds). Every message id is added in order, duplicates kept, while uids
     * are added once each in order of first appearance, checked with contains. The uid is read by
     * re-parsing the message's userInfo into NWDefaultUserInfoEntity; messages without userInfo
     * add only their message id. A null list throws NullPointerException.
     */
    public static <T extends NWChatMessageEntity<?>> Pair<List<Long>, List<Long>> gatherMsgds(List<T> items) {

        List<Long> uids = new ArrayList<>();
        List<Long> messageIds = new ArrayList<>();

        if (items.isEmpty()) {
            return new Pair<>(uids, messageIds);
        }

        for (NWChatMessageEntity<?> item : items) {

            messageIds.add(item.messageId);

            if (item.userInfo != null) {
                NWDefaultUserInfoEntity dStatus = NWImBaseUserInfoEntity.fromJsonUserInfo(item, NWDefaultUserInfoEntity.class);

                if (!uids.contains(dStatus.uid)) {
                    uids.add(dStatus.uid);
                }

            }
        }
        return new Pair<>(uids, messageIds);
    }

    /**
     * Row counterpart of gatherMsgds' message id list: ids in row order, duplicates kept.
     */
    public static List<Long> gatherMessageIds(List<ChatMsgTableEntity> items) {

        List<Long> messageIds = new ArrayList<>();

        if (items.isEmpty()) {
            return messageIds;
        }

        for (ChatMsgTableEntity item : items) {
            messageIds.add(item.messageId);
        }
        return messageIds;
    }

    /**
     * Updates the given messages in place and returns the same list. userInfo is replaced when the
     * user map holds the message's uid, and recall fields are copied when the status map holds its
     * message id; empty or null maps skip that step.
     */
    public static <T extends NWChatMessageEntity<?>> List<T> mergeInfo(ConcurrentHashMap<Long, UserInfoTableEntity> userInfoMap,
                                                                       ConcurrentHashMap<Long, MsgStatusTableEntity> msgStatusMap,
                                                                       List<T> items) {

        for (NWChatMessageEntity<?> item : items) {

            if (item.userInfo != null && userInfoMap != null && !userInfoMap.isEmpty()) {
                NWDefaultUserInfoEntity dStatus = NWImBaseUserInfoEntity.fromJsonUserInfo(item, NWDefaultUserInfoEntity.class);
                UserInfoTableEntity curUserInfo = userInfoMap.get(dStatus.uid);

                // The uid comparison guards against a map keyed by something other than the row's
                // own uid, such as one not built by buildUserInfoTableEntityMap.
                if (curUserInfo != null && dStatus.uid == curUserInfo.uid) {
                    // The stored JSON is parsed into the message's existing userInfo runtime class
                    // so subclass fields survive the replacement.
                    item.userInfo = NWImBaseUserInfoEntity.fromJsonToObj(curUserInfo.originDataString, item.userInfo.getClass());
                }
            }

            if (msgStatusMap != null && !msgStatusMap.isEmpty()) {
                MsgStatusTableEntity statusItem = msgStatusMap.get(item.messageId);

                if (statusItem != null) {
                    item.recallStatus = statusItem.recallStatus;
                    // The recall time is the status row's createTime.
                    item.recallTime = statusItem.createTime;
                }

            }
        }

        return items;
    }

    //网络使用数据
    public static <T extends NWChatMessageEntity<?>> T getT(RxNetResponse<T> xNwRxNetResponse, Class<T> clazz) {

        String originStr = xNwRxNetResponse.getOriginStr();

        try {
            JSONObject rootJson = new JSONObject(originStr);
            JSONObject dataJson = rootJson.optJSONObject("data");
            return NWChatMessageEntity.fromJson(dataJson.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            IKLog.e("NWIMSDK", e.getMessage(), new Object[0]);
        }

        return null;
    }


    /**
     * Each status entity becomes a row tagged with hostUid, and only rows
     * VerifyDataUtil.msgStatusVersionId accepts are kept; null or empty input gives an empty list.
     */
    public static List<MsgStatusTableEntity> convertToRecallMasTableList(List<NWMsgStatusEntity> items, long hostUid) {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }
        List<MsgStatusTableEntity> newList = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            NWMsgStatusEntity item = items.get(i);
            MsgStatusTableEntity newItem = MsgStatusTableEntity.fromNWMsgStatusEntity(item, hostUid);
            if (VerifyDataUtil.msgStatusVersionId(newItem)) {
                newList.add(newItem);
            }
        }
        return newList;
    }

    /**
     * Keys rows by uid; when two rows share a uid the later one overwrites the earlier. A null
     * list throws NullPointerException.
     */
    public static ConcurrentHashMap<Long, UserInfoTableEntity> buildUserInfoTableEntityMap(List<UserInfoTableEntity> userInfoTableEntitys) {

        ConcurrentHashMap<Long, UserInfoTableEntity> map = new ConcurrentHashMap<>();

        if (userInfoTableEntitys.isEmpty()) {
            return map;
        }

        for (UserInfoTableEntity item : userInfoTableEntitys) {
            map.put(item.uid, item);
        }

        return map;
    }

    /**
     * Keys rows by messageId, the same key mergeInfo looks up; for duplicate ids the later row
     * wins.
     */
    public static ConcurrentHashMap<Long, MsgStatusTableEntity> buildMsgStatusTableEntityMap(List<MsgStatusTableEntity> msgStatusTableEntitys) {

        ConcurrentHashMap<Long, MsgStatusTableEntity> map = new ConcurrentHashMap<>();

        if (msgStatusTableEntitys.isEmpty()) {
            return map;
        }

        for (MsgStatusTableEntity item : msgStatusTableEntitys) {
            map.put(item.messageId, item);
        }

        return map;
    }

    /**
     * True only when the local id is strictly smaller, for example 10 against 12 gives true, while
     * 12 against 12 gives false.
     */
    public static boolean preVersionIdCompare(long localVerisonId, long netVersionId) {
        return localVerisonId < netVersionId ? true : false;
    }
}
