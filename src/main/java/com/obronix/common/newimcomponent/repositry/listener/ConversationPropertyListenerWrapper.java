/*
 * Pairs a conversation-property update listener with the entity class it is typed for, keeping
 * both in public fields for whoever dispatches updates.
 */
package com.obronix.common.newimcomponent.repositry.listener;

import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;

public class ConversationPropertyListenerWrapper<T extends NWConversationEntity<?, ?>> {
    public Class<T> entityClass;
    public ConversationPropertyUpdateListener<T> listener;

    public ConversationPropertyListenerWrapper(Class<T> entityClass, ConversationPropertyUpdateListener<T> listener) {
        this.entityClass = entityClass;
        this.listener = listener;
    }
}
