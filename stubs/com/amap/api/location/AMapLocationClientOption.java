// Stand-in for the AMap location SDK's AMapLocationClientOption (not served): what a location client asks for.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {Battery_Saving, Device_Sensors, Hight_Accuracy}

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean needAddress = true;
    boolean wifiActiveScan = true;
    boolean mockEnable;
    boolean onceLocation;
    long httpTimeOut = 30000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        this.wifiActiveScan = wifiActiveScan;
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
        return this;
    }
}
