/*
 * Produces and reads back string IDs of the form prefix:workerId:millis:serial.
 * SnowFlakeIDGenerator keeps one shared instance per prefix in a static pool: register returns the
 * pooled generator or creates one, and unregisterSelf drops it. SnowFlakeIDParser checks that
 * four-field shape and extracts the prefix or timestamp.
 */
package com.quavatro.ingkee.tracker.utils;

import com.quavatro.ingkee.logger.IKLog;

import java.util.HashMap;

public class SnowFlakeID {

    public static class SnowFlakeIDGenerator {

        /**
         * Pool of live generators keyed by prefix; writes happen under a lock on the map itself.
         */
        private static final HashMap<String, SnowFlakeIDGenerator> sPool = new HashMap<>();

        private final String mBizPrefix;

        /**
         * Arbitrary int taken from an identity hash code; it may be negative, which the parser
         * accepts.
         */
        private int mWorkerId;

        private long lastTimeStamp = 0;
        private long mSerialNumber = 0;

        /**
         * Private, so generators only come from register. An empty prefix or one containing ':' is
         * rejected because ':' separates the four ID fields, and a null prefix throws at isEmpty.
         */
        private SnowFlakeIDGenerator(String bizPrefix) {
            if (bizPrefix.isEmpty()) {
                throw new IllegalArgumentException("不支持在id前缀为空");
            }
            if (bizPrefix.contains(":")) {
                throw new IllegalArgumentException("不支持在id前缀中使用冒号, 当前前缀:" + bizPrefix);
            }
            if (sPool.containsKey(bizPrefix)) {
                throw new IllegalStateException("不支持多个相同bizPrefix的雪花id生成器同时工作");
            }

            mBizPrefix = bizPrefix;
            mWorkerId = (new Object()).hashCode();
        }

        public synchronized String generateSnowFlakeID() {
            long currentTimeMillis = System.currentTimeMillis();

            // A clock that moved backwards is only logged; the ID still uses the earlier time, so
            // uniqueness then rests on the serial number.
            if (currentTimeMillis - lastTimeStamp < 0) {
                IKLog.w("SnowFlakeIDGenerator", "发现时钟回拨现象");
            }

            // At Long.MAX_VALUE the serial restarts at 0 and the worker id is replaced by a
            // different value, so the restarted serials are not paired again with the current
            // worker id.
            if (mSerialNumber == Long.MAX_VALUE) {
                mSerialNumber = 0;

                int newId = (new Object()).hashCode();
                if (mWorkerId == newId) {
                    newId = newId + 1;
                }
                mWorkerId = newId;
            }

            // The first ID from a generator gets serial 1, e.g. "pay:<workerId>:<millis>:1".
            mSerialNumber = mSerialNumber + 1;
            lastTimeStamp = currentTimeMillis;

            return mBizPrefix + ":" + mWorkerId + ":" + currentTimeMillis + ":" + mSerialNumber;
        }

        /**
         * Fast path without locking, then a second lookup under the lock, so two racing callers
         * for the same prefix end up with one generator.
         */
        public static SnowFlakeIDGenerator register(String bizPrefix) {
            SnowFlakeIDGenerator generator = sPool.get(bizPrefix);
            if (generator != null) {
                return generator;
            }

            synchronized (sPool) {
                SnowFlakeIDGenerator storedGenerator = sPool.get(bizPrefix);
                if (storedGenerator != null) {
                    return storedGenerator;
                }

                storedGenerator = new SnowFlakeIDGenerator(bizPrefix);
                sPool.put(bizPrefix, storedGenerator);
                return storedGenerator;
            }
        }

        public void unregisterSelf() {
            synchronized (sPool) {
                sPool.remove(mBizPrefix);
            }
        }

        @Override
        protected void finalize() {
            // Removes the pool entry for this prefix when the object is collected.
            unregisterSelf();
        }
    }

    public static class SnowFlakeIDParser {

        private static void throwWrongSnowFlakeIDException(String id, Throwable throwable) {
            throw new IllegalArgumentException(
                    String.format("无法解析无效的id: %s, 必须要使用 %s 生成的特定格式的雪花id",
                            id, SnowFlakeIDGenerator.class.getName()),
                    throwable);
        }

        /**
         * Returns null unless the ID has exactly four ':'-separated fields, with an int worker id
         * and a long time and serial. String.split drops trailing empty fields, so "pay:1:2:"
         * fails as three fields.
         */
        private static String[] split(String id) {
            String[] parts = id.split(":");
            if (parts.length != 4) {
                return null;
            }

            for (String part : parts) {
                if (part == null) {
                    return null;
                }
            }

            try {
                Integer.parseInt(parts[1]);
                Long.parseLong(parts[2]);
                Long.parseLong(parts[3]);
            } catch (Throwable t) {
                return null;
            }

            return parts;
        }

        public static boolean isValidID(String id) {
            return split(id) != null;
        }

        public static String parseBizPrefix(String id) {
            String[] parts = split(id);
            if (parts == null) {
                // This always throws, so parts is non-null below; a null id already throws
                // NullPointerException inside split.
                throwWrongSnowFlakeIDException(id, null);
            }
            String bizPrefix = parts[0];

            // The prefix field can be empty: ":1:2:3" is valid and yields "".
            return bizPrefix == null ? "" : bizPrefix;
        }

        public static long parseTimeMillis(String id) {
            String[] parts = split(id);
            if (parts == null) {
                throwWrongSnowFlakeIDException(id, null);
            }

            // E.g. "pay:42:1000:3" returns 1000.
            long epochMillis = Long.parseLong(parts[2]);
            return epochMillis;
        }
    }
}
