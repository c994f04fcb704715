// Stand-in for the Tencent location SDK's TencentLocationListener (not served).
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    /** error 0 is a fix; otherwise reason says why there is none. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
