/*
 * Static checks on an IKLocation: whether its string coordinates are present, numeric and within
 * range, and whether its timestamp is recent enough.
 */
package com.quavatro.ingkee.location.utils;

import android.text.TextUtils;

import com.quavatro.ingkee.location.model.IKLocation;

public class IKLocationUtils {

    private IKLocationUtils() {

    }

    /**
     * Returns false for null, for the marker pair, for empty or unparsable strings and for
     * out-of-range values, and true for anything else.
     */
    public static boolean isValidLocation(IKLocation location) {

        if (location == null) {
            return false;
        }

        // 经纬度都为200时视为无效定位
        if ("200".equals(location.longitude) && "200".equals(location.latitude)) {
            return false;
        }

        try {

            if (TextUtils.isEmpty(location.latitude) || TextUtils.isEmpty(location.longitude)) {
                return false;
            } else {

                double longitude = Double.parseDouble(location.longitude);
                double latitude = Double.parseDouble(location.latitude);
                // The bounds are inclusive, so longitude "180" and latitude "-90" pass, while
                // "180.5" fails.
                if (Math.abs(longitude) > 180 || Math.abs(latitude) > 90) {
                    return false;
                }
            }

        } catch (Exception e) {
            // Catches the NumberFormatException from parseDouble, so a longitude of "abc" gives
            // false.
            return false;
        }

        return true;
    }

    /**
     * 判断位置是否在时间效率内
     *
     * @param aMapLocation
     *            位置
     * @param effectiveTime
     *            效率时间，必须大于0，单位毫秒
     * @return 如果在时间内返回true，否则返回false
     */
    public static boolean isTimeEfficientLocation(IKLocation aMapLocation, long effectiveTime) {
        if (effectiveTime <= 0) {
            throw new IllegalArgumentException("effectiveTime must > 0");
        }
        // The location must be non-null, because locationTime is read from it directly.
        long locationTime = aMapLocation.locationTime;
        long nowTime = System.currentTimeMillis();

        // This is the fix's age in milliseconds. With effectiveTime 60000, a fix 90000 ms old
        // fails, one exactly 60000 ms old passes, and a future timestamp gives a negative age and
        // passes.
        if (nowTime - locationTime > effectiveTime) {
            return false;
        }
        return true;
    }
}
