// Stand-in for the Tencent location SDK's TencentLocationManager (not served; no vendor fix): it hands on Android's
// own location. A request asks Android's LocationManager for updates (GPS when the request allows it and GPS is on,
// else the network provider) and turns each fix into a TencentLocation, with its address from Android's Geocoder
// when the request level asks for one; with that provider disabled the listener gets error 3.
// Without the key set in TencentLocationManagerOptions it does not locate.
package com.tencent.map.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TencentLocationManager {
    private static final int ERROR_NO_PERMISSION = 1;
    private static final int ERROR_NO_KEY = 2;
    private static final int ERROR_NO_SERVICE = 3;

    private static TencentLocationManager instance;
    private final Context context;
    private final Map<TencentLocationListener, LocationListener> requests = new ConcurrentHashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    /** 0 when the request is made; the fixes come to the listener on the looper. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        if (TextUtils.isEmpty(TencentLocationManagerOptions.getKey())) {
            return ERROR_NO_KEY;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return ERROR_NO_SERVICE;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new Handler(looper).post(() -> listener.onLocationChanged(new Fix(new Location(""), null), ERROR_NO_PERMISSION, "no location permission"));
            return 0;
        }
        String provider = request.allowGps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!lm.isProviderEnabled(provider)) {
            new Handler(looper).post(() -> listener.onLocationChanged(new Fix(new Location(""), null), ERROR_NO_SERVICE, "location provider disabled"));
            return 0;
        }
        LocationListener fixListener = location ->
                listener.onLocationChanged(new Fix(location, request.requestLevel > 0 ? addressOf(location) : null), 0, "OK");
        removeUpdates(listener);
        requests.put(listener, fixListener);
        lm.requestLocationUpdates(provider, request.interval, 0f, fixListener, looper);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener fixListener = requests.remove(listener);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (fixListener != null && lm != null) {
            lm.removeUpdates(fixListener);
        }
    }

    private Address addressOf(Location location) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /** A fix of Android's location service, with the address the Geocoder gave (none at request level 0). */
    private static final class Fix implements TencentLocation {
        private final Location location;
        private final Address address;

        Fix(Location location, Address address) {
            this.location = location;
            this.address = address;
        }

        private static String part(String value) {
            return value == null ? "" : value;
        }

        @Override
        public long getTime() {
            return location.getTime();
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public double getAltitude() {
            return location.getAltitude();
        }

        @Override
        public String getNation() {
            return address == null ? "" : part(address.getCountryName());
        }

        @Override
        public String getProvince() {
            return address == null ? "" : part(address.getAdminArea());
        }

        @Override
        public String getCity() {
            return address == null ? "" : part(address.getLocality());
        }

        @Override
        public String getCityPhoneCode() {
            return "";
        }

        @Override
        public String getCityCode() {
            return "";
        }

        @Override
        public String getDistrict() {
            return address == null ? "" : part(address.getSubLocality());
        }

        @Override
        public String getTown() {
            return "";
        }

        @Override
        public String getStreet() {
            return address == null ? "" : part(address.getThoroughfare());
        }

        @Override
        public List<TencentPoi> getPoiList() {
            return new ArrayList<>();
        }
    }
}
