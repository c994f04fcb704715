/*
 * Builds a location entity from an Android platform Location. Coordinates and fix time are copied
 * directly, then the platform Geocoder is asked for one reverse-geocoded address to fill country,
 * province, city, street and place name. Any exception thrown while geocoding is logged and
 * swallowed, so the caller still gets an entity with coordinates only. deepCopy builds a new
 * entity of this type from any IKLocation, and carries the place name over only when the source is
 * also this type.
 */
package com.quavatro.ingkee.location.kernel.system;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.quavatro.ingkee.location.log.LocationLogUtils;
import com.quavatro.ingkee.location.model.IKLocation;

import java.util.List;

/**
 * 系统定位信息实体
 */
public class IKSystemLocation extends IKLocation {

    /**
     * 以定位到的POI（地点）名称
     */
    public String poiName = "";

    /**
     * 从系统定位到的{@link android.location.Location}转换定位结构
     *
     * @param systemLocation systemLocation
     * @return IKSystemLocation
     */
    public static IKSystemLocation fromSystemLocation(Context context, Location systemLocation) {
        IKSystemLocation location = new IKSystemLocation();
        location.latitude = String.valueOf(systemLocation.getLatitude());
        location.longitude = String.valueOf(systemLocation.getLongitude());
        location.locationTime = systemLocation.getTime();
        // A fix time of 0 is replaced with the current wall-clock time, so results from this path
        // never carry a zero timestamp.
        if (location.locationTime == 0) {
            location.locationTime = System.currentTimeMillis();
        }
        try {
            Geocoder coder = new Geocoder(context);
            // Asks for at most one address; a null or empty result leaves every address field at
            // the value inherited from IKLocation.
            List<Address> list = coder.getFromLocation(systemLocation.getLatitude(), systemLocation.getLongitude(), 1);
            if (list != null && list.size() > 0) {
                Address add = list.get(0);
                if (add != null) {
                    // The combined country field is built only when both admin area and locality
                    // are non-empty; e.g. code "CN", area "Guangdong", locality "Shenzhen" gives
                    // "CN,Guangdong,Shenzhen", while an empty locality gives "".
                    boolean enablePart = !TextUtils.isEmpty(add.getAdminArea()) && !TextUtils.isEmpty(add.getLocality());
                    String countryCode;
                    if (add.getCountryCode() == null) {
                        // When the geocoder supplies no country code, the country of the app's
                        // configured locale is used instead.
                        countryCode = context.getResources().getConfiguration().locale.getCountry();
                    } else {
                        countryCode = add.getCountryCode();
                    }
                    location.country = enablePart ? countryCode + "," + add
                            .getAdminArea() + "," + add
                            .getLocality() : "";
                    // Each address part goes through null2Empty, so these fields are never null
                    // after a successful lookup.
                    location.originCountry = null2Empty(add.getCountryName());
                    location.province = null2Empty(add.getAdminArea());
                    location.city = null2Empty(add.getLocality());
                    location.street = null2Empty(add.getThoroughfare());
                    location.poiName = null2Empty(add.getFeatureName());
                }
            }
        } catch (Exception e) {
            // Geocoder can throw, for example IOException when its backend cannot be reached; the
            // partly filled entity is still returned below.
            LocationLogUtils.i("\u65e0\u6cd5\u4ece\u7cfb\u7edf\u83b7\u53d6\u9006\u5730\u7406\u4fe1\u606f, e=" + e);
        }

        return location;
    }

    /**
     * The source must be non-null; all base fields are copied by reference, and poiName stays ""
     * unless the source is itself an IKSystemLocation.
     */
    public static IKSystemLocation deepCopy(IKLocation source) {
        IKSystemLocation target = new IKSystemLocation();
        target.locationTime = source.locationTime;
        target.latitude = source.latitude;
        target.longitude = source.longitude;
        target.province = source.province;
        target.country = source.country;
        target.city = source.city;
        target.cityCode = source.cityCode;
        target.adCode = source.adCode;
        target.originCountry = source.originCountry;
        target.district = source.district;
        target.street = source.street;
        target.locationSource = source.locationSource;
        if (source instanceof IKSystemLocation) {
            target.poiName = ((IKSystemLocation) source).poiName;
        }
        return target;
    }

    @Override
    public String toString() {
        return "IKSystemLocation{" +
                "poiName='" + poiName + '\'' +
                ", locationSource='" + locationSource + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", adCode='" + adCode + '\'' +
                ", country='" + country + '\'' +
                ", originCountry='" + originCountry + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", locationTime=" + locationTime +
                '}';
    }

    /**
     * Maps null to "" and returns any other value unchanged.
     */
    private static String null2Empty(String value) {
        return value == null ? "" : value;
    }
}
