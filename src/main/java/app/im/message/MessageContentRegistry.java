/*
 * Keeps one shared table from integer message type codes to the BaseMessageContent class used for
 * each. The constructor fills it with fixed defaults, and register can add to it. getInstance
 * returns the single instance held by a nested holder class, and getContentType looks up a class
 * by code.
 */
package app.im.message;

import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;

import java.util.HashMap;
import java.util.Map;

public class MessageContentRegistry {

    /**
     * A plain HashMap with no synchronization. Registering a code that already exists replaces its
     * earlier class.
     */
    private Map<Integer, Class<? extends BaseMessageContent>> typeMap = new HashMap<>();


    public static MessageContentRegistry getInstance() {
        return MessageRegistryHolder.get();
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect later getContentType
     * lookups.
     */
    public Map<Integer, Class<? extends BaseMessageContent>> getTypeMap() {
        return typeMap;
    }

    public <T extends BaseMessageContent> void register(int msgType, Class<T> contentClass) {
        typeMap.put(msgType, contentClass);
    }

    public Class<? extends BaseMessageContent> getContentType(int msgType) {
        // Returns null for any code that was never registered.
        return typeMap.get(msgType);
    }

    /**
     * The JVM creates INSTANCE when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    private static class MessageRegistryHolder {
        private static final MessageContentRegistry INSTANCE = new MessageContentRegistry();
        static MessageContentRegistry get() {
            return INSTANCE;
        }
    }

    // Maps message type codes to the content class used to parse them.
    private MessageContentRegistry() {
        // Only code 2 gets a specialized class; the other six codes use BaseMessageContent itself.
        register(2, NWImageContent.class);
        register(1, BaseMessageContent.class);
        register(30, BaseMessageContent.class);
        register(31, BaseMessageContent.class);
        register(32, BaseMessageContent.class);
        register(34, BaseMessageContent.class);
        register(33, BaseMessageContent.class);
    }
}
