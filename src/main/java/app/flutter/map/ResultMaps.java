/*
 * Builds the reply maps sent back to Flutter. dm_error is 0 on success, or the caller's code next
 * to error_msg on failure, with an optional data map.
 */
package app.flutter.map;

import java.util.HashMap;
import java.util.Map;

public class ResultMaps {

    public static Map<String, Object> success() {
        Map<String, Object> result = new HashMap<>();
        result.put("dm_error", 0);
        return result;
    }

    public static Map<String, Object> successWithData(Map data) {
        Map<String, Object> result = success();
        result.put("dm_error", 0);
        result.put("data", data);
        return result;
    }

    public static Map<String, Object> error(int errorCode, String errorMsg) {
        // Passes null data, so the map holds only dm_error and error_msg.
        return errorWithData(errorCode, errorMsg, null);
    }

    public static Map<String, Object> errorWithData(int errorCode, String errorMsg, Map data) {
        Map<String, Object> result = new HashMap<>();
        result.put("dm_error", errorCode);
        result.put("error_msg", errorMsg);
        // With no data, the data key is left out instead of being set to null.
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }
}
