/*
 * Wraps one ConversationPropertyUpdateListener, typed to a single conversation entity subtype, so
 * it can be passed around and read through a public field.
 */
package app.conversation;

import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;

/**
 * Holds a ConversationPropertyUpdateListener.
 */
public class ConversationUpdateHolder<T extends NWConversationEntity<?>> {
    public ConversationPropertyUpdateListener<T> listener;

    public ConversationUpdateHolder(Class<T> theClass, ConversationPropertyUpdateListener<T> updateListener){
        this.listener = updateListener;
    }
}
