// Stand-in for the Tencent location SDK's TencentLocation (not served): a fix and its address.
package com.tencent.map.geolocation;

import java.util.List;

public interface TencentLocation {
    long getTime();

    double getLatitude();

    double getLongitude();

    double getAltitude();

    String getNation();

    String getProvince();

    String getCity();

    /** Telephone area code of the city. */
    String getCityPhoneCode();

    /** Administrative code of the city. */
    String getCityCode();

    String getDistrict();

    String getTown();

    String getStreet();

    List<TencentPoi> getPoiList();
}
