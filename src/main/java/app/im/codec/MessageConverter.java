/*
 * Static helpers that move IM data between three forms: raw JSON (strings or Gson JsonElements),
 * Room table rows, and typed message or conversation entities. ImRepository uses the parse and
 * sort helpers on query results. The create and build helpers assemble a new outgoing message: its
 * content object comes from the class registered in MessageContentRegistry, and its versionId
 * comes from the highest stored version for that conversation. The entity parsers return a new
 * empty list for null or empty input and skip entries that parse to null.
 */
package app.im.codec;

import com.google.gson.JsonElement;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterDataUtils;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;

import app.chat.db.ImRepository;
import app.im.ImManager;
import app.im.message.MessageContentRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class MessageConverter {

    /**
     * Builds each entity only from the row's originDataString, so no other column value is read.
     * Rows that yield null are skipped, and the result can be shorter than the input.
     */
    public static <T extends NWChatMessageEntity<?>> List<T> parseMessages(List<ChatMsgTableEntity> entities, Class<T> clazz) {
        if (entities == null || entities.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> result = new ArrayList<>(entities.size());
        for (int i = 0; i < entities.size(); i++) {
            NWChatMessageEntity<?> entity = NWChatMessageEntity.fromJson(entities.get(i).originDataString, clazz);
            if (entity != null) {
                result.add((T) entity);
            }
        }
        return result;
    }

    /**
     * Same as parseMessages, but the input is raw JSON strings rather than rows.
     */
    public static <T extends NWChatMessageEntity<?>> List<T> parseMessageStrings(List<String> items, Class<T> clazz) {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> result = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            NWChatMessageEntity<?> entity = NWChatMessageEntity.fromJson(items.get(i), clazz);
            if (entity != null) {
                result.add((T) entity);
            }
        }
        return result;
    }

    /**
     * Parses conversation JSON strings into clazz and skips null results.
     */
    public static <T extends NWConversationEntity<?>> List<T> parseConversationStrings(List<String> items, Class<T> clazz) {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> result = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            NWConversationEntity<?> entity = NWConversationEntity.fromJson(items.get(i), clazz);
            if (entity != null) {
                result.add((T) entity);
            }
        }
        return result;
    }

    /**
     * Each element is turned back into JSON text with toString() before parsing. Null results are
     * skipped.
     */
    public static <T extends NWConversationEntity<?>> List<T> parseConversationJsons(List<JsonElement> items, Class<T> clazz) {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> result = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            NWConversationEntity<?> entity = NWConversationEntity.fromJson(items.get(i).toString(), clazz);
            if (entity != null) {
                result.add((T) entity);
            }
        }
        return result;
    }

    /**
     * Converts every item to a table row. Nothing is filtered here, so the output has exactly one
     * entry per input item.
     */
    public static <T extends NWConversationEntity<?>> List<ConversationTableEntity> toConversationTables(List<T> items) {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }
        List<ConversationTableEntity> result = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            ConversationTableEntity table = ConversationTableEntity.fromConversationItem(items.get(i));
            result.add(table);
        }
        return result;
    }

    /**
     * Sorts by ascending createTime. It returns the sign of the difference rather than casting it
     * to int, which would drop high bits for gaps larger than the int range. Example: times 100
     * and 40 give a diff of 60, which returns 1. Collections.sort is stable, so messages with
     * equal times keep their input order.
     */
    public static <T extends NWChatMessageEntity<?>> void sortMessagesByCreateTime(final List<T> items) {
        Collections.sort(items, new Comparator<T>() {
            @Override
            public int compare(T pre, T next) {
                long diff = pre.createTime - next.createTime;
                return diff > 0 ? 1 : diff < 0 ? -1 : 0;
            }
        });
    }

    /**
     * Same ordering as sortMessagesByCreateTime, applied to table rows.
     */
    public static void sortChatMsgsByCreateTime(final List<ChatMsgTableEntity> items) {
        Collections.sort(items, new Comparator<ChatMsgTableEntity>() {
            @Override
            public int compare(ChatMsgTableEntity pre, ChatMsgTableEntity next) {
                long diff = pre.createTime - next.createTime;
                return diff > 0 ? 1 : diff < 0 ? -1 : 0;
            }
        });
    }

    /**
     * Unlike the entity parsers, this keeps every converted row without a null check.
     */
    public static List<ConversationTableEntity> parseConversationTables(List<JsonElement> items) {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }
        List<ConversationTableEntity> result = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            ConversationTableEntity e = ConversationTableEntity.fromJson(items.get(i));
            result.add(e);
        }
        return result;
    }

    /**
     * Keeps every converted message row without a null check.
     */
    public static List<ChatMsgTableEntity> parseChatMessageTables(List<JsonElement> items) {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }
        List<ChatMsgTableEntity> result = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            ChatMsgTableEntity e = ChatMsgTableEntity.fromJson(items.get(i));
            result.add(e);
        }
        return result;
    }

    /**
     * A null data object never matches. Because optLong and optInt return 0 for a missing key, a
     * target of 0 with type 0 matches JSON that has neither key.
     */
    public static boolean isSameConversation(
        final long target, final int type, final JSONObject data) {
        boolean same = false;
        if (data != null) {
            long targetId = data.optLong("target_id");
            int type2 = data.optInt("conversation_type");
            same = target == targetId && type == type2;
        }
        return same;
    }

    /**
     * Unregistered content types fall back to BaseMessageContent. If instantiation fails, the
     * error is printed and null is returned, so callers must handle a null content. The cast to T
     * is unchecked.
     */
    public static <T extends BaseMessageContent> T newContent(final int contentType) {
        Class<? extends BaseMessageContent> realType = MessageContentRegistry.getInstance().getContentType(contentType);
        Class<? extends BaseMessageContent> safeType = realType == null ? BaseMessageContent.class : realType;
        T content = null;
        try {
            content = (T) safeType.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return content;
    }

    public static <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> T createMessageEntity(
        Class<T> tClass, C content, int contentType, int conversationType, long targetId, long version) {
        // Builds a local outgoing message with status 0 and no userInfo. The DAO lookup runs on
        // the calling thread. A stored maximum version of 0 is replaced with the current time in
        // milliseconds. If tClass cannot be instantiated, null is returned.
        long ownerId = ImManager.getInstance().getUid();
        long now = System.currentTimeMillis();
        long maxOriginVersion = ImRepository.getInstance().getDao().getMaxMessageVersion(ownerId, targetId, conversationType);
        if (maxOriginVersion == 0) {
            maxOriginVersion = now;
        }
        NWChatMessageEntity message = null;
        try {
            message = tClass.newInstance();
            message.contentType = contentType;
            message.conversationType = conversationType;
            message.extra = null;
            message.createTime = now;
            message.messageId = 0;
            message.versionId = maxOriginVersion;
            message.isSender = true;
            message.ownerId = ImManager.getInstance().getUid();
            message.sequenceId = version;
            message.status = 0;
            message.targetId = targetId;
            message.updateTime = now;
            message.content = (C) content;
            message.userInfo = null;
            message.isLocal = true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return (T) message;
    }

    /**
     * 创建消息
     */
    public static <T extends NWChatMessageEntity<?>, C extends BaseMessageContent> T createMessage(
        Class<T> tClass, C content, int contentType, int conversationType, long targetId, long version) {
        // Same as createMessageEntity, except that status is 2 and userInfo is taken from
        // ImManager's payload. Both build helpers below go through this method.
        long ownerId = ImManager.getInstance().getUid();
        long now = System.currentTimeMillis();
        long maxOriginVersion = ImRepository.getInstance().getDao().getMaxMessageVersion(ownerId, targetId, conversationType);
        if (maxOriginVersion == 0) {
            maxOriginVersion = now;
        }
        NWChatMessageEntity message = null;
        try {
            message = tClass.newInstance();
            message.contentType = contentType;
            message.conversationType = conversationType;
            message.extra = null;
            message.createTime = now;
            message.messageId = 0;
            message.versionId = maxOriginVersion;
            message.isSender = true;
            message.ownerId = ImManager.getInstance().getUid();
            message.sequenceId = version;
            message.status = 2;
            message.targetId = targetId;
            message.updateTime = now;
            message.content = (C) content;
            message.isLocal = true;
            message.userInfo = ImManager.getInstance().getPayload();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return (T) message;
    }

    /**
     * Returns def for an empty list and otherwise the smallest versionId. Example: versions 5, 3
     * and 8 give 3. A null list throws NullPointerException at isEmpty().
     */
    public static <T extends NWConversationEntity<?>> long minConversationVersion(List<T> items, long def) {
        if (items.isEmpty()) {
            return def;
        }
        long v = Long.MAX_VALUE;
        for (T item : items) {
            long vc = item.versionId;
            if (vc < v) {
                v = vc;
            }
        }
        return v;
    }

    /**
     * Same rule as minConversationVersion, applied to messages.
     */
    public static <T extends NWChatMessageEntity<?>> long minMessageVersion(List<T> items, long def) {
        if (items.isEmpty()) {
            return def;
        }
        long v = Long.MAX_VALUE;
        for (T item : items) {
            long vc = item.versionId;
            if (vc < v) {
                v = vc;
            }
        }
        return v;
    }

    /**
     * Puts the text into the new content. For type 1, a content that is an NwFlutterContentWrapper
     * also has the text wrapped for Flutter. A null content from newContent is still passed on to
     * createMessage.
     */
    public static <T extends NWChatMessageEntity<?>> T buildTextMessage(
        Class<T> tClass, String text, int type, int conversationType, long target, long version) {
        BaseMessageContent content = MessageConverter.newContent(type);
        if (content != null) {
            content.content = text;
        }
        if (content instanceof NwFlutterContentWrapper && type == 1) {
            ImFlutterDataUtils.wrapFlutterTextContent(((NwFlutterContentWrapper) content), text);
        }
        return MessageConverter.createMessage(tClass, content, type, conversationType, target, version);
    }

    /**
     * The text goes into content. Width and height are set only on NWImageContent, and a type 2
     * Flutter wrapper receives all three values. A null content skips every step and is passed on
     * as is.
     */
    public static <T extends NWChatMessageEntity<?>> T buildImageMessage(
        Class<T> tClass, String text, int width, int height, int type, int conversationType, long target, long version) {
        BaseMessageContent content = MessageConverter.newContent(type);
        if (content != null) {
            content.content = text;
            if (content instanceof NWImageContent) {
                ((NWImageContent) content).width = width;
                ((NWImageContent) content).height = height;
            }
            if (content instanceof NwFlutterContentWrapper && type == 2) {
                ImFlutterDataUtils.wrapFlutterImageContent(((NwFlutterContentWrapper) content), text, width, height);
            }
        }
        return MessageConverter.createMessage(tClass, content, type, conversationType, target, version);
    }
}
