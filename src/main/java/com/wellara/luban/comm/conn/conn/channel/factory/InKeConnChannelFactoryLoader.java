/*
 * Discovers channel factories at runtime through Java's ServiceLoader and keeps each one, wrapped
 * in an InKeConnChannelFactory, in a read-only map keyed by type. Loading happens lazily on the
 * first lookup, guarded by a class-level lock with a second check inside it.
 */
package com.wellara.luban.comm.conn.conn.channel.factory;

import com.wellara.luban.comm.conn.channel.factory.InKeChannelFactory;
import com.quavatro.ingkee.logger.IKLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

public class InKeConnChannelFactoryLoader {
    private static final String TAG = "InKeChannelFactoryLoader";

    private static Map<String, InKeConnChannelFactory> mLoadedFactories;

    private InKeConnChannelFactoryLoader(){}

    public static Set<String> supportTypes() {
        return find().keySet();
    }

    public static Map<String, InKeConnChannelFactory> find() {
        // An empty load result is returned without being stored, so later calls try loading again
        // until at least one factory is found.
        if (mLoadedFactories == null || mLoadedFactories.isEmpty()) {
            synchronized (InKeConnChannelFactoryLoader.class) {
                if (mLoadedFactories == null || mLoadedFactories.isEmpty()) {
                    Map<String, InKeConnChannelFactory> loadedFactories = doLoad();
                    if (loadedFactories.isEmpty()) {
                        return loadedFactories;
                    }

                    mLoadedFactories = Collections.unmodifiableMap(loadedFactories);

                    return mLoadedFactories;
                } else {
                    return mLoadedFactories;
                }
            }
        } else {
            return mLoadedFactories;
        }
    }

    /**
     * Returns null when no factory is registered for the requested type.
     */
    public static InKeConnChannelFactory find(String type) {
        if (mLoadedFactories == null || mLoadedFactories.isEmpty()) {
            return find().get(type);
        } else {
            return mLoadedFactories.get(type);
        }
    }

    private static Map<String, InKeConnChannelFactory> doLoad() {
        Map<String, InKeConnChannelFactory> result = new HashMap<>();
        Iterator<InKeChannelFactory> frameLoader = ServiceLoader.load(InKeChannelFactory.class).iterator();
        while(frameLoader.hasNext()) {
            InKeChannelFactory factory = frameLoader.next();
            // Null entries from the service iterator are skipped rather than wrapped.
            if (factory == null) continue;
            IKLog.i(TAG, String.format("load %s channel factory", factory.getType()));
            // If two factories report the same type, the one loaded later replaces the earlier
            // entry.
            result.put(factory.getType(), new InKeConnChannelFactory(factory));
        }

        return result;
    }
}
