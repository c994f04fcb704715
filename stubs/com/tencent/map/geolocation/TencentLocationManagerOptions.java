// Stand-in for the Tencent location SDK's TencentLocationManagerOptions (not served): holds the map key that
// TencentLocationManager needs before it locates.
package com.tencent.map.geolocation;

public class TencentLocationManagerOptions {
    private static volatile String key;

    public static void setKey(String value) {
        key = value;
    }

    public static String getKey() {
        return key;
    }
}
