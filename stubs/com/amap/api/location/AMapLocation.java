// Stand-in for the AMap location SDK's AMapLocation (not served): a fix of Android's location service, its address
// from Android's Geocoder, or an error code (0 for a fix).
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private final Address address;

    AMapLocation(Location fix, Address address) {
        super(fix);
        this.errorCode = 0;
        this.errorInfo = "success";
        this.address = address;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.address = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCountry() {
        return address == null ? "" : address.getCountryName();
    }

    public String getProvince() {
        return address == null ? "" : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? "" : address.getLocality();
    }

    public String getDistrict() {
        return address == null ? "" : address.getSubLocality();
    }

    /** Telephone area code of the city: Android's Geocoder gives none. */
    public String getCityCode() {
        return "";
    }

    /** Administrative code: Android's Geocoder gives none. */
    public String getAdCode() {
        return "";
    }
}
