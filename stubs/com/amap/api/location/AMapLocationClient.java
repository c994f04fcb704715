// Stand-in for the AMap location SDK's AMapLocationClient (not served; no vendor fix): it hands on Android's own
// location. startLocation asks Android's LocationManager for a fix (GPS unless the mode is Battery_Saving and GPS is
// on, else the network provider; once or every 2 s), with the address from Android's Geocoder when asked for.
package com.amap.api.location;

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

import java.util.List;

public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;
    private static volatile String apiKey;

    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private LocationListener fixListener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!hasPermission() || lm == null) {
            AMapLocationListener l = listener;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (l != null) l.onLocationChanged(new AMapLocation(ERROR_NO_PERMISSION, "no location permission"));
            });
            return;
        }
        stopLocation(lm);
        String provider = option.locationMode != AMapLocationClientOption.AMapLocationMode.Battery_Saving
                && lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        final AMapLocationClientOption asked = option;
        fixListener = location -> {
            AMapLocationListener l = listener;
            if (l != null) l.onLocationChanged(new AMapLocation(location, asked.needAddress ? addressOf(location) : null));
        };
        if (asked.onceLocation) {
            lm.requestSingleUpdate(provider, fixListener, Looper.getMainLooper());
        } else {
            lm.requestLocationUpdates(provider, 2000L, 0f, fixListener, Looper.getMainLooper());
        }
    }

    public AMapLocation getLastKnownLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!hasPermission() || lm == null) {
            return null;
        }
        Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location last = gps == null || network != null && network.getTime() > gps.getTime() ? network : gps;
        return last == null ? null : new AMapLocation(last, option.needAddress ? addressOf(last) : null);
    }

    public void onDestroy() {
        stopLocation((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        listener = null;
    }

    private void stopLocation(LocationManager lm) {
        if (fixListener != null && lm != null) {
            lm.removeUpdates(fixListener);
        }
        fixListener = null;
    }

    private boolean hasPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private Address addressOf(Location location) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
