/*
 * Builds one tracking record per event. createTrackData reads the tracker config, takes a
 * TrackerData from the shared pool, and fills in identity, time, foreground state, session and
 * checksum fields. The event payload is flattened into a map by object2Map. A missing config
 * yields null, so callers must check the result before use. The returned object may be a reused
 * pool instance rather than a new one.
 */
package com.quavatro.ingkee.tracker.data;

import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.checksum.ChecksumUtils;
import com.quavatro.ingkee.tracker.model.TrackerData;
import com.quavatro.ingkee.tracker.utils.SessionManager;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;
import com.syvoria.utils.iklifecycle.IKLifecycleMonitor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TrackerDataFactory {
    private TrackerDataFactory() {
    }

    /**
     * 创建一个待发送的埋点数据单元
     *
     * @param einfo        事件信息(可为空)
     * @param md_eid       埋点事件id
     * @param md_etype     埋点事件类型
     * @param withSubEtype 是否填充md_path
     * @return 埋点数据实体, 未配置时为null
     */
    public static TrackerData createTrackData(Object einfo, String md_eid, String md_etype, boolean withSubEtype) {
        // Checked first so that no pooled object is taken when tracking is not configured.
        TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
        if (trackerConfig == null) {
            return null;
        }

        // One timestamp feeds both md_etime and the checksum, so the two always agree; for example
        // etime 1234 is stored as the string "1234" and the same 1234 is passed to buildChecksum.
        long etime = System.currentTimeMillis();
        String md_userid = trackerConfig.getUid();
        String md_session = SessionManager.getSessionId();

        // acquire never yields null here, because an empty pool makes a fresh instance.
        TrackerData localTrackerData = TrackerDataPool.getInstance().acquire();
        localTrackerData.md_einfo = object2Map(einfo);
        localTrackerData.md_eid = md_eid;
        localTrackerData.md_etype = md_etype;
        localTrackerData.md_etime = String.valueOf(etime);
        localTrackerData.md_userid = md_userid;

        /**
         * mod常量定义: 0 后台 1 前台
         */
        localTrackerData.md_mod = IKLifecycleMonitor.getInstance().isBackground() ? "0" : "1";
        // When withSubEtype is false the path is the empty string, not null.
        localTrackerData.md_path = withSubEtype ? trackerConfig.getMdPath() : "";
        localTrackerData.md_session = md_session;
        localTrackerData.md_chk = ChecksumUtils.buildChecksum(etime, md_userid, md_session);
        localTrackerData.md_logid = trackerConfig.getLogId();

        return localTrackerData;
    }

    /**
     * 将复杂的对象类型转换成字典类型
     *
     * @param pojo 任意对象类型(可为空)
     * @return 由普通对象转换而来的字典类型
     */
    private static HashMap<String, Object> object2Map(Object pojo) {
        // Always returns a new map; a null payload gives an empty one.
        HashMap<String, Object> tempMap = new HashMap<>();
        if (pojo == null) {
            return tempMap;
        }
        // Map payloads are copied entry by entry. Null keys are dropped and other keys become
        // their toString text, so the key 7 is stored as "7". When two keys share the same text,
        // whichever comes later in iteration wins.
        if (pojo instanceof Map) {
            Map<Object, Object> dataMap = (Map) pojo;
            for (Object key : dataMap.keySet()) {
                if (key == null) {
                    continue;
                }

                Object value = dataMap.get(key);
                if (key instanceof String) {
                    tempMap.put((String) key, value);
                } else {
                    tempMap.put(key.toString(), value);
                }
            }

            return tempMap;
        }

        // Other objects are read by reflection on the runtime class's own declared fields only, so
        // inherited fields are left out. Static fields other than serialVersionUID are included
        // too.
        Class<?> pojoClazz = pojo.getClass();
        Field[] fields = new Field[0];
        // If the field list cannot be read, the error is logged and the empty array leaves the map
        // empty.
        try {
            fields = pojoClazz.getDeclaredFields();
        } catch (Exception e) {
            TrackerLogger.e(String.format("TrackerDataFactory: 无法通过反射拿到fields, obj=%s, e=%s", pojo, e));
        }
        for (Field field : fields) {
            if (field == null) {
                continue;
            }

            // A field that fails to read is logged and skipped, and the loop goes on with the
            // rest.
            try {
                field.setAccessible(true);
                String fieldName = field.getName();
                if (fieldName.equals("serialVersionUID")) {
                    continue;
                }
                tempMap.put(fieldName, field.get(pojo));
            } catch (Exception e) {
                TrackerLogger.e(String.format("TrackerDataFactory: field获取失败, obj=%s, field=%s, e=%s", pojo, field, e));
            }
        }
        return tempMap;
    }
}
