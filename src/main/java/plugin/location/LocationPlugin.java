/*
 * Serves location requests from Flutter over a method channel. onMethodCall switches on the method
 * name and hands initialisation, one-shot updates and last-known lookups to the
 * LocationManagerProxy singleton, turning any location into a map through replyWithLocation.
 * Permission requests go through the registrar's activity. Callers that arrive while a request is
 * still open are queued in pendingResults, and one shared listener answers them all when the
 * system reports the outcome. init passes the application context and an optional API key to the
 * proxy.
 */
package plugin.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavatro.ingkee.location.LocationManagerProxy;
import com.quavatro.ingkee.location.config.IKLocationConfig;
import com.quavatro.ingkee.location.listener.IKLocationUpdateListener;
import com.quavatro.ingkee.location.log.LocationLogDelegate;
import com.quavatro.ingkee.location.model.IKLocation;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Application context taken from the constructor argument, or null when none was given; it is
     * used by init and by the permission check.
     */
    public final Context appContext;

    /**
     * Held softly, so it can be cleared; requestLocationPermission then finds no activity and
     * answers false.
     */
    public final SoftReference<PluginRegistry.Registrar> registrarRef;

    /**
     * Created and registered with the registrar at most once, on the first permission request that
     * has to ask the user; later requests reuse it.
     */
    public PluginRegistry.RequestPermissionsResultListener requestPermissionListener;

    /**
     * Results waiting for the permission outcome. A non-empty list means a system request is
     * already open, so new callers only join the list. Every access locks on the list itself.
     */
    public final List<MethodChannel.Result> pendingResults = new ArrayList<MethodChannel.Result>();

    public LocationPlugin(Context context,PluginRegistry.Registrar registrar) {
        this.appContext = context == null ? null : context.getApplicationContext();
        this.registrarRef = new SoftReference<PluginRegistry.Registrar>(registrar);
    }

    // Registers the plugin on the "inke_location" channel through the legacy registrar.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "inke_location");
        channel.setMethodCallHandler(new LocationPlugin(registrar.context(),registrar));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A null call or an empty method name is answered with error code "-1" instead of reaching
        // notImplemented.
        String method = call == null ? null : call.method;
        if ( TextUtils.isEmpty(method)) {
            result.error(String.valueOf(-1), "Bad method call!", "method is miss or null!");
            return;
        }
        switch (method) {
            case "init":{
                IKLocationConfig config = new IKLocationConfig();
                // The whole argument, as text, is the API key; a null or empty value leaves the
                // config's default key as it is.
                Object apikey = call.arguments;
                if(apikey!=null){
                    String key = apikey.toString();
                    if(!TextUtils.isEmpty(key)){
                        config.apiKey = key;
                    }
                }
                // Log lines from the proxy are discarded, and success is reported as soon as init
                // returns.
                LocationManagerProxy.getInstance().init(appContext, config, new LocationLogDelegate() {
                    @Override
                    public void locationLog(String msg) {

                    }
                });
                result.success(true);
                break;
            }

            // Both names make the same one-shot request. The caller is answered later from the
            // listener: a failure forwards the proxy's code and message, and a success goes
            // through replyWithLocation.
            case "updateAMapLocation":
            case "updateLocation":
             {
                // request location one time
                LocationManagerProxy.getInstance().requestOnceLocationUpdates(LocationPlugin.class.getSimpleName(), new IKLocationUpdateListener() {
                    @Override
                    public void onLocationUpdateFailed(int code, String msg) {
                        result.error(String.valueOf(code), "Get Location failed!", msg);
                    }

                    @Override
                    public void onLocationUpdateSuccess(IKLocation location) {
                        replyWithLocation(result,location);
                    }
                });

                break;
            }
            case "location":{
                // get last known location
                IKLocation location = LocationManagerProxy.getInstance().getLastKnownLocation();
                // Nothing new is requested here, so a missing last-known location reaches the
                // caller as the error from replyWithLocation.
                replyWithLocation(result,location);
                break;
            }
            case "hasLocationPermission":{
                // if app has location permission
                boolean hasPermission = LocationManagerProxy.getInstance().hasStrictLocationPermission() || LocationManagerProxy.getInstance().hasLooseLocationPermission();
                // True when either of the proxy's two permission checks passes.
                result.success(hasPermission);
                break;
            }
            case "requestLocationPermission":{
                PluginRegistry.Registrar registrar = registrarRef.get();
                Activity activity = registrar == null ? null : registrar.activity();
                // Without a live activity there is nothing to show the system dialog on, so the
                // caller gets false rather than an error.
                if (activity == null||activity.isFinishing()) {
                    result.success(false);
                    break;
                }
                // Only fine location is checked and requested here; if it is already granted, the
                // caller gets true with no dialog.
                int permissionCheck = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheck==PackageManager.PERMISSION_GRANTED){
                    result.success(true);
                }else{
                    synchronized (pendingResults) {
                        // The first waiting caller opens the system request. For example, two
                        // calls made before the user answers give a list of two results and one
                        // dialog, and both receive the same boolean.
                        if (pendingResults.isEmpty()) {
                            pendingResults.add(result);
                            if (requestPermissionListener == null) {
                                requestPermissionListener = new PluginRegistry.RequestPermissionsResultListener() {
                                    @Override
                                    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                                        // Reacts only to the request code also passed to
                                        // requestPermissions below; any other code leaves the
                                        // queue untouched.
                                        if (requestCode == 5371) {
                                            // Granted only if the first entry of grantResults is
                                            // PERMISSION_GRANTED; a null or empty array counts as
                                            // denied.
                                            boolean result = (grantResults != null) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                                            synchronized (pendingResults) {
                                                for (MethodChannel.Result r : pendingResults) {
                                                    r.success(result);
                                                }
                                                // Clearing under the lock lets the next request open
                                                // a new system dialog.
                                                pendingResults.clear();
                                            }
                                        }
                                        // Returning false reports the event as not consumed by
                                        // this listener.
                                        return false;
                                    }
                                };
                                registrar.addRequestPermissionsResultListener(requestPermissionListener);
                            }
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5371);
                        } else {
                            // A request is already open, so this caller only waits for its
                            // outcome.
                            pendingResults.add(result);
                        }
                    }
                }
                break;
            }
            default:{
                result.notImplemented();
                break;
            }

        }
    }

    /**
     * A null location gets error code "-1". Otherwise a flat map is sent, and some keys differ
     * from the field names: originCountry is sent as countryCode, cityCode as citycode and adCode
     * as adcode.
     */
    public final void replyWithLocation(MethodChannel.Result result, IKLocation location){
        if (location == null) {
            result.error(String.valueOf(-1), "Location result is null!", "Get Location failed.Permission denied or other error!");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("longitude", location.longitude);
        map.put("latitude", location.latitude);
        map.put("city", location.city);
        map.put("countryCode", location.originCountry);
        map.put("country", location.country);
        map.put("province", location.province);
        map.put("district", location.district);
        map.put("citycode", location.cityCode);
        map.put("adcode", location.adCode);
        result.success(map);
    }
}
