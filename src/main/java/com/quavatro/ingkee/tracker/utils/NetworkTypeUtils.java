/*
 * Classifies the current connection as a string: no_network, wifi, a generation label from 2G to
 * 5G or the fallback "mobile", bluetooth, ethernet or unknown. The transport checks run in a fixed
 * order, and each returns false without ACCESS_NETWORK_STATE, so a missing permission yields
 * no_network. For cellular, a raw TelephonyManager type is found through several fallbacks and
 * mapped to a generation. LTE is promoted to 5G when a display-info override code, cached in a
 * static field by a lazily registered listener, or a ServiceState NR state read by reflection says
 * so.
 */
package com.quavatro.ingkee.tracker.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkTypeUtils {

    /**
     * Last override type delivered to AtomPhoneStateListener; stays 0 until the first callback
     * arrives.
     */
    private static volatile int sOverrideNetType;
    /**
     * Set once the listener is registered, so listen runs at most once; it is reset to false on
     * failure so a later call retries.
     */
    private static final AtomicBoolean sListenerSwitch = new AtomicBoolean(false);

    /**
     * Only UNKNOWN is public; the private labels are still readable by the outer class, which
     * returns them.
     */
    public static final class NetworkType {
        public static final String UNKNOWN = "unknown";
        private static final String NO_NETWORK = "no_network";
        private static final String WIFI = "wifi";
        private static final String MOBILE = "mobile";
        private static final String ETHERNET = "ethernet";
        private static final String BLUETOOTH = "bluetooth";

    }

    /**
     * Order decides ties: with no permission the first check already fails, giving "no_network",
     * and an active network is tested for wifi before cellular, bluetooth and ethernet.
     */
    public static String getNetworkType(Context context) {
        if (!isConnectingInternet(context)) {
            return NetworkType.NO_NETWORK;
        } else if (isWifiConnection(context)) {
            return NetworkType.WIFI;
        } else if (isMobileConnection(context)) {
            int mobileNetType = getMobileNetType(context);
            return parseMobileNetType(mobileNetType, context);
        } else if (isBluetoothConnection(context)) {
            return NetworkType.BLUETOOTH;
        } else if (isEthernetConnection(context)) {
            return NetworkType.ETHERNET;
        }

        return NetworkType.UNKNOWN;
    }

    static boolean isConnectingInternet(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // From API 23 connectivity means the active network has the INTERNET capability; older
        // releases ask NetworkInfo for connected and available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Network activeNetwork = cm.getActiveNetwork();
            final NetworkCapabilities networkCapabilities = (activeNetwork != null) ? cm.getNetworkCapabilities(activeNetwork) : null;
            return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
        }
    }

    static boolean isWifiConnection(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // The transport helpers switch to NetworkCapabilities only from API 28, a higher threshold
        // than isConnectingInternet, so API 23 to 27 use the NetworkInfo type here.
        if (Build.VERSION.SDK_INT > 27) {
            final Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            final NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
            return (networkCapabilities != null) && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            int type = networkInfo.getType();
            return networkInfo.isConnected() && networkInfo.isAvailable()
                && (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX);
        }
    }

    static boolean isBluetoothConnection(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT > 27) {
            final Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            final NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
            return (networkCapabilities != null) && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            int type = networkInfo.getType();
            return networkInfo.isConnected() && networkInfo.isAvailable()
                && (type == ConnectivityManager.TYPE_BLUETOOTH);
        }
    }

    static boolean isEthernetConnection(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT > 27) {
            final Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            final NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
            return (networkCapabilities != null) && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            int type = networkInfo.getType();
            return networkInfo.isConnected() && networkInfo.isAvailable()
                && (type == ConnectivityManager.TYPE_ETHERNET);
        }
    }

    static boolean isMobileConnection(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            TrackerLogger.d("no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT > 27) {
            final Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            final NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
            return (networkCapabilities != null) && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            int type = networkInfo.getType();
            return networkInfo.isConnected() && networkInfo.isAvailable()
                && (type == ConnectivityManager.TYPE_MOBILE);
        }
    }

    static int getMobileNetType(final Context context) {
        // Without READ_PHONE_STATE this returns 0, which parseMobileNetType maps to the fallback
        // "mobile".
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            TrackerLogger.d("no read phone state permission");
            return 0;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context
            .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return 0;
        }

        // Fallback chain: the telephony network type, then on API 24 and above the data network
        // type, then the active NetworkInfo subtype, while each previous step still yields
        // NETWORK_TYPE_UNKNOWN.
        int networkType = telephonyManager.getNetworkType();
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkType = telephonyManager.getDataNetworkType();
        }
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return networkType;
            }

            final NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                // For a cellular NetworkInfo the subtype is a TelephonyManager network type, so it
                // feeds the same switch.
                networkType = info.getSubtype();
            }
        }
        return networkType;
    }

    /**
     * Example: NETWORK_TYPE_HSPAP gives "3G"; LTE with is5G true gives "5G"; any code not listed,
     * including 0, gives "mobile".
     */
    static String parseMobileNetType(int mobileNetType, Context context) {
        switch (mobileNetType) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                // LTE may still be 5G, so is5G decides between the two labels.
                return !is5G(context) ? "4G" : "5G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
        }

        return NetworkType.MOBILE;
    }

    private static boolean is5G(Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            int overrideMobileNetType = getOverrideMobileNetType(context);
            // On API 30 and above the override codes 2, 3 or 4 count as 5G; otherwise, and below
            // API 30, the reflected NR state decides.
            return overrideMobileNetType == 2
                || overrideMobileNetType == 3
                || overrideMobileNetType == 4
                || isNRConnection(context);
        } else {
            return isNRConnection(context);
        }
    }

    private static int getOverrideMobileNetType(Context context) {
        if (Build.VERSION.SDK_INT < 30) {
            return 0;
        } else {
            // compareAndSet lets only one thread register the listener; the value returned only
            // changes once a callback has run, so calls before that return 0.
            if (sListenerSwitch.compareAndSet(false, true)) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager == null) {
                    // Without a TelephonyManager the flag is cleared again, so the next call
                    // retries registration.
                    sListenerSwitch.compareAndSet(true, false);
                    return 0;
                }
                try {
                    manager.listen(new AtomPhoneStateListener(),
                        PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                } catch (Throwable throwable) {
                    // Any throwable from listen also clears the flag, so registration is attempted
                    // again on the next call.
                    sListenerSwitch.compareAndSet(true, false);
                    throwable.printStackTrace();
                }
            }
            return sOverrideNetType;
        }
    }

    private static class AtomPhoneStateListener extends PhoneStateListener {
        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
            if (Build.VERSION.SDK_INT >= 30) {
                int networkType = displayInfo.getOverrideNetworkType();
                // The volatile write makes the new value visible to threads calling
                // getOverrideMobileNetType.
                if (networkType != sOverrideNetType) {
                    sOverrideNetType = networkType;
                }
            }
        }
    }

    /**
     * Returns true only on API 28 and above with both coarse location and phone state permissions,
     * a ServiceState, and a reflected state of 3; every other path gives false.
     */
    private static boolean isNRConnection(Context context) {
        boolean isNR = false;
        if (28 <= Build.VERSION.SDK_INT) {
            Method nrStateMethod = null;
            ServiceState serviceState = null;
            try {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                    return isNR;
                }
                TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null) {
                    return isNR;
                }
                serviceState = telephonyManager.getServiceState();
                if (serviceState == null) {
                    return isNR;
                }
                // The first declared method named getNrStatus or getNrState wins; if none exists,
                // the field stays null and the invoke below fails.
                Method[] methods = serviceState.getClass().getDeclaredMethods();
                for (Method method : methods) {
                    if (method.getName().equals("getNrStatus") || method.getName().equals("getNrState")) {
                        nrStateMethod = method;
                        nrStateMethod.setAccessible(true);
                        break;
                    }
                }
            } catch (Throwable ignore) {
                //不一定是5G，先按4G处理
                return isNR;
            }

            int ret = 0;
            try {
                // A null method or a failed invoke throws, is caught, and leaves ret at 0; the
                // cast unboxes an Integer result.
                Object object = nrStateMethod.invoke(serviceState);
                if (object != null) {
                    ret = (int) object;
                }
            } catch (Throwable ignore) {
                //不一定是5G，先按4G处理，都为连接，但是不是NR，按照4G处理
            }
            //在NSA（Non-Standalone）下，网络类型返回是LTE，但这不是真正的4G，需要通过getNrState返回值判断5G
            //在NR_NSA和NR_NSA_MMWAVE状态下，getNrState返回3
            //可能存在边界情况
            if (ret == 3) {
                isNR = true;
            }
        }
        return isNR;
    }
}
