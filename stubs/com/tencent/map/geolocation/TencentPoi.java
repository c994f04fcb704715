// Stand-in for the Tencent location SDK's TencentPoi (not served): a point of interest near a fix.
package com.tencent.map.geolocation;

public interface TencentPoi {
    String getName();

    String getAddress();

    String getCatalog();

    double getDistance();

    double getLatitude();

    double getLongitude();

    String getDirection();
}
