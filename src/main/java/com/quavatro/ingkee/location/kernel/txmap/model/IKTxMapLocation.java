/*
 * Holds a Tencent location fix in the shared IKLocation shape, plus township, altitude and nearby
 * POIs. fromTencentLocation converts an SDK result, turning numbers into strings and null location
 * texts into empty strings. deepCopy builds a new instance from any IKLocation, so a stored fix
 * and the copies handed out stay separate objects. PoiData is the per-POI record, built in the
 * same way from the SDK.
 */
package com.quavatro.ingkee.location.kernel.txmap.model;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.location.model.IKLocation;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentPoi;

import java.util.ArrayList;
import java.util.List;

/**
 * @descrip 腾讯定位数据类
 */
public class IKTxMapLocation extends IKLocation {

    /** 街道信息 */
    public String township					= "";
    /** 海拔 */
    public String altitude	    			= "";
    /** poi信息 */
    public List<PoiData> poilist    		= new ArrayList<>();

    /**
     * A null value becomes an empty string; any other value is returned unchanged.
     */
    private static String null2Empty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Copies every base field, and copies the extra fields only when the source is itself an
     * IKTxMapLocation; otherwise they keep their empty defaults. The POI list is a new list, but
     * its PoiData entries are shared with the source. A null source throws NullPointerException.
     */
    public static IKTxMapLocation deepCopy(IKLocation sourceModel) {
        IKTxMapLocation newModel = new IKTxMapLocation();
        newModel.locationTime = sourceModel.locationTime;
        newModel.latitude = sourceModel.latitude;
        newModel.longitude = sourceModel.longitude;
        newModel.province = sourceModel.province;
        newModel.country = sourceModel.country;
        newModel.city = sourceModel.city;
        newModel.cityCode = sourceModel.cityCode;
        newModel.adCode = sourceModel.adCode;
        newModel.originCountry = sourceModel.originCountry;
        newModel.district = sourceModel.district;
        newModel.street = sourceModel.street;
        newModel.locationSource = sourceModel.locationSource;

        if (sourceModel instanceof IKTxMapLocation) {
            IKTxMapLocation sourceTxMapModel = (IKTxMapLocation) sourceModel;
            newModel.township = sourceTxMapModel.township;
            newModel.altitude = sourceTxMapModel.altitude;
            newModel.poilist = new ArrayList<>(sourceTxMapModel.poilist);
        }
        return newModel;
    }

    public static IKTxMapLocation fromTencentLocation(Context applicationContext, TencentLocation tencentLocation) {
        IKTxMapLocation model = new IKTxMapLocation();
        model.locationTime = tencentLocation.getTime();
        // country is filled only when both province and city are non-empty. If either is missing,
        // country is an empty string, while province and city still get their own, possibly empty,
        // values.
        boolean isAddressValid = !TextUtils.isEmpty(tencentLocation.getProvince()) && !TextUtils.isEmpty(tencentLocation.getCity());
        // String.valueOf on the double, so 22.54 becomes "22.54" and a zero coordinate becomes
        // "0.0".
        model.latitude = String.valueOf(tencentLocation.getLatitude()); //double
        model.longitude = String.valueOf(tencentLocation.getLongitude()); //double
        // Uses the device locale's country, not the fix's nation (that goes into originCountry).
        // For example, locale country CN, province Guangdong and city Shenzhen give
        // "CN,Guangdong,Shenzhen".
        model.country = !isAddressValid ? "" : (applicationContext.getResources().getConfiguration().locale.getCountry() + "," + tencentLocation.getProvince() + "," + tencentLocation.getCity());
        model.province = null2Empty(tencentLocation.getProvince());
        model.city = null2Empty(tencentLocation.getCity());
        model.cityCode = null2Empty(tencentLocation.getCityPhoneCode()); //电话区号
        model.adCode = null2Empty(tencentLocation.getCityCode());        //行政代码
        model.originCountry = null2Empty(tencentLocation.getNation());
        model.district = null2Empty(tencentLocation.getDistrict());
        model.street = null2Empty(tencentLocation.getStreet());
        model.township = null2Empty(tencentLocation.getTown());
        model.altitude = String.valueOf(tencentLocation.getAltitude()); // double
        {
            if (model.poilist == null) {
                model.poilist = new ArrayList<>();
            }
            // 附近poi点信息
            for (TencentPoi poi : tencentLocation.getPoiList()) {
                if (poi != null) {
                    PoiData poiData = PoiData.fromTencentPoi(poi);
                    model.poilist.add(poiData);
                }
            }
        }
        return model;
    }

    @Override
    public String toString() {
        // Prints the subclass fields first, then the base fields, for logging.
        return "IKTxMapLocation{" +
                "township='" + township + '\'' +
                ", altitude='" + altitude + '\'' +
                ", poilist=" + poilist +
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
     * One nearby point of interest; the no-argument constructor sets every field to an empty
     * string.
     */
    public static class PoiData {
        public String name;
        public String address;
        //类别
        public String catalog;
        public String dist;
        public String latitude;
        public String longitude;
        public String direction;

        public PoiData() {
            name = "";
            address = "";
            catalog = "";
            dist = "";
            latitude = "";
            longitude = "";
            direction = "";
        }

        /**
         * Unlike the location fields, name, address, catalog and direction are taken without
         * null2Empty, so they hold whatever the SDK returns. Distance and coordinates are numbers
         * turned into strings with String.valueOf.
         */
        public static PoiData fromTencentPoi(TencentPoi poi) {
            PoiData poiData = new PoiData();
            poiData.name = poi.getName();
            poiData.address = poi.getAddress();
            poiData.catalog = poi.getCatalog();
            poiData.dist = String.valueOf(poi.getDistance());
            poiData.latitude = String.valueOf(poi.getLatitude());
            poiData.longitude = String.valueOf(poi.getLongitude());
            poiData.direction = poi.getDirection();
            return poiData;
        }

        @Override
        public String toString() {
            return "PoiData{" +
                    "name='" + name + '\'' +
                    ", address='" + address + '\'' +
                    ", catalog='" + catalog + '\'' +
                    ", dist='" + dist + '\'' +
                    ", latitude='" + latitude + '\'' +
                    ", longitude='" + longitude + '\'' +
                    ", direction='" + direction + '\'' +
                    '}';
        }
    }
}
