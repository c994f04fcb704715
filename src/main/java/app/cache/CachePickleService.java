/*
 * Adapts the PickleService interface to PickleCache's static helpers, forwarding each clear, read
 * and write call with the same key.
 */
package app.cache;

import com.obronix.common.pickle.api.PickleService;

public class CachePickleService implements PickleService {
    @Override
    public void clear(String key) {
        PickleCache.removeObject(key);
    }

    @Override
    public Object deserialize(String key, Class<?> target) {
        return PickleCache.readObject(key, target);
    }

    @Override
    public void serialize(String key, Object object) {
        PickleCache.writeObject(key, object);
    }
}
