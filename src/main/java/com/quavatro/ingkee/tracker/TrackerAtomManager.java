/*
 * Collects device, app and network attributes for tracker logs in one shared instance. init must
 * run first: it stores the Context, reads ANDROID_ID, copies app fields from the TrackerConfig
 * held by Trackers, and caches the model, telephony identifiers, connection name, OS version and
 * Wi-Fi ids in public fields. getAtomMap builds an ordered map for each log entry. Apart from aid,
 * ua and osversion, it re-reads the config and re-queries telephony, connectivity and Wi-Fi on
 * every call instead of using the cached fields, and it bumps seq each time. The connection name
 * comes from getNetType classifying the active network, then getNetworkName labelling it, with
 * getNetWorkType and mobileNetworkType deciding between 3G and 4G.
 */
package com.quavatro.ingkee.tracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavatro.ingkee.tracker.model.TrackerMd5Utils;
import com.quavatro.ingkee.tracker.utils.AndroidVersion;
import com.quavatro.ingkee.tracker.utils.SystemInfoUtils;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;

import java.util.LinkedHashMap;

public class TrackerAtomManager {

    /**
     * Filled once by init and emitted unchanged as "aid" in every map.
     */
    public String aid = "";        // android_id

    public String cv="";            // app 版本

    public String lc="";            // 发行渠道码

    public String uid = "";

    public String source_info = ""; //上层用户定义字段

    public String ua = "";          // 终端型号
    
    /**
     * Copied from TrackerConfig.getDevi in init; getAtomMap emits the config value under the key
     * "evid", not this field.
     */
    public String devi="";
    public String imsi="";         //imsi

    public String imei="";         //imei

    public String icc="";          //iccid

    public String conn = "";        // 网络类型
    
    public String osversion="";    // 操作系统版本

    /**
     * MD5 of the connected network's SSID bytes as computed in getWifiState, or "" when
     * unavailable.
     */
    public String mtid="";         // wifi当前连接的路由器的ssid（md5）

    /**
     * BSSID with its colons removed, or "" when unavailable or when it contains no colon.
     */
    public String mtxid=""; 		// wifi当前连接的路由器的bssid

    public String cc="";   // 国家码

    public String smid="";

    public String oaid=""; //oaid

    public String logid="";

    /**
     * Post-incremented inside the synchronized getAtomMap, so the first map carries "0", the next
     * "1", and no two calls on this instance share a value.
     */
    public int seq=0;   // 日志序列号

    public String ndid="";

    /**
     * Set by init. getWifiState returns empty values while it is null; getNetWorkType has no such
     * guard, so init must run before it is called.
     */
    public Context mContext;

    /**
     * Created eagerly when the class loads; init still has to be called before the fields hold
     * real values.
     */
    public static final TrackerAtomManager sInstance = new TrackerAtomManager();

    public static TrackerAtomManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        TrackerLogger.i("TrackerAtomManager init");

        mContext = context;

        // ANDROID_ID comes from the content resolver, so this is the first use that needs a valid
        // context.
        aid = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The config may be null; then every config-derived field is set to "" so none is left
        // from an earlier init.
        TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();

        if (trackerConfig != null) {
            cv = trackerConfig.getCv();
            lc = trackerConfig.getLc();
            uid = trackerConfig.getUid();
            smid = trackerConfig.getSmid();
            devi = trackerConfig.getDevi();
            oaid = trackerConfig.getOaid();
            ndid = trackerConfig.getNdid();
        } else {
            cv = "";
            lc = "";
            uid = "";
            smid = "";
            devi = "";
            oaid = "";
            ndid = "";
        }

        source_info = trackerConfig != null ? trackerConfig.getSourceInfo() : "";

        // Spaces are stripped after joining, e.g. MANUFACTURER "Acme" and MODEL "X 2" give
        // "AcmeX2".
        ua = Build.MANUFACTURER + Build.MODEL;
        ua = ua.replace(" ", "");

        // 取imsi
        imsi = genImsi();

        // 取imei/esn/meid
        imei = genImei();

        // iccid
        icc = genIccid();

        // 取当前的网络连接类型 2g/3g/wifi/other
        conn = getNetWorkName();

        // e.g. SDK_INT 33 gives "android_33".
        osversion = "android_" + Integer.toString(Build.VERSION.SDK_INT);

        // 当前连接路由器的 ssid（md5）
        mtid = getWifiMtid();

        // 当前连接路由器的 bssid（去掉冒号）
        mtxid = getWifiMtxid();
    }

    /**
     * 获取imsi
     */
    private String genImsi() {
        // "" is returned only when the call throws; if TelephonyManager itself returns null, null
        // is returned.
        String subscriberId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            TrackerLogger.e("getSubscriberId failed");
        }

        return subscriberId;
    }

    /**
     * 获取imei / meid / esn
     */
    private String genImei() {
        // Same contract as genImsi: "" on an exception, otherwise whatever getDeviceId returns,
        // null included.
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            TrackerLogger.e("getDeviceId failed");
        }

        return deviceId;
    }

    /**
     * 获取iccid
     */
    private String genIccid() {
        // Same contract as genImsi, for the SIM serial number.
        String simSerial = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            simSerial = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            TrackerLogger.e("getSimSerialNumber failed");
        }

        return simSerial;
    }

    /**
     * 判断连接网络类型
     */
    private int getNetType() {

        // NONE is the result when there is no active network, when extraInfo is never read, or
        // when a failure occurs before a type is chosen.
        int iNetType = TrackerConstants.NONE;

        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            String extraInfo = null;
            String proxy = "";
            NetworkInfo info = cm.getActiveNetworkInfo();

            String netType = "";

            if (info != null) {
                netType = info.getSubtypeName();

                // Wi-Fi, Ethernet and the literal type codes 6 to 9 all count as WIFI here, so
                // getNetworkName labels them "wifi".
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    iNetType = TrackerConstants.WIFI;

                } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    iNetType = TrackerConstants.WIFI;

                } else if (info.getType() == 7) {
                    iNetType = TrackerConstants.WIFI;

                } else if (info.getType() == 8) {
                    iNetType = TrackerConstants.WIFI;

                } else if (info.getType() == 9) {
                    iNetType = TrackerConstants.WIFI;

                } else if (info.getType() == 6) {
                    iNetType = TrackerConstants.WIFI;
                }
            }

            // Only an active network not already counted as Wi-Fi gets the carrier classification
            // below.
            if (iNetType != TrackerConstants.WIFI && info != null) {
                // extraInfo and proxy are read only when AT_LEASET_17 is true; otherwise extraInfo
                // stays null and the result stays NONE.
                if (AndroidVersion.AT_LEASET_17) {

                    extraInfo = info.getExtraInfo();
                    proxy = Proxy.getDefaultHost();
                }

                if (extraInfo != null) {
                    // A default proxy containing CMWAP_PROXY takes priority over whatever the APN
                    // name says.
                    if ((!TextUtils.isEmpty(proxy))
                            && (proxy.trim().contains(TrackerConstants.CMWAP_PROXY))) {

                        iNetType = TrackerConstants.CMWAP;
                    } else if ("cmnet".equalsIgnoreCase(extraInfo)
                            || "3gnet".equalsIgnoreCase(extraInfo)
                            || "uninet".equalsIgnoreCase(extraInfo)
                            || "#777".equalsIgnoreCase(extraInfo)
                            || "ctnet".equalsIgnoreCase(extraInfo)
                            || "internet".equalsIgnoreCase(extraInfo)
                            || "wap.tim.it".equalsIgnoreCase(extraInfo)) {

                        // Listed APN names, compared case-insensitively, count as direct mobile
                        // data.
                        iNetType = TrackerConstants.TYPE_3G;

                    } else if ("ctwap".equalsIgnoreCase(extraInfo)) {

                        // Checked before the generic "wap" test below, so "ctwap" becomes CTWAP
                        // rather than CMWAP.
                        iNetType = TrackerConstants.CTWAP;

                    } else if ("cmwap".equalsIgnoreCase(extraInfo)
                            || "3gwap".equalsIgnoreCase(extraInfo)
                            || "uniwap".equalsIgnoreCase(extraInfo)
                            || (extraInfo != null && extraInfo.toLowerCase().indexOf("wap") != -1)) {

                        // Any other APN name containing "wap", e.g. "corp-wap", is treated as
                        // CMWAP.
                        iNetType = TrackerConstants.CMWAP;

                    } else {
                        // An unrecognised APN name without "wap" defaults to TYPE_3G.
                        iNetType = TrackerConstants.TYPE_3G;
                    }
                }

                // Downgrades TYPE_3G using the subtype name: a name containing "cdma" but not
                // "evdo" becomes 2G, as does one containing "gprs" or "edge".
                if (iNetType == TrackerConstants.TYPE_3G && netType != null) {
                    if (netType.toLowerCase().indexOf("cdma") != -1) {
                        // CDMA 且不是 EVDO 时视为 2G
                        if (netType.toLowerCase().indexOf("evdo") == -1) {
                            iNetType = TrackerConstants.TYPE_2G;
                        }
                    } else if (netType.toLowerCase().indexOf("gprs") != -1
                            || netType.toLowerCase().indexOf("edge") != -1) {

                        iNetType = TrackerConstants.TYPE_2G;
                    }
                }
            }

        } catch (Throwable t) {
            // Any Throwable keeps the value reached so far rather than failing the caller.
            t.printStackTrace();
        }

        return iNetType;
    }

    /**
     * 获取网络类型的名字
     *
     * @param iType 网络类型
     */
    private String getNetworkName(int iType) {
        String sNetworkName = "";

        // Codes with no case here, NONE and UNKNOWN among them, give "".
        switch (iType) {
            case TrackerConstants.TYPE_3G:
                // TYPE_3G is relabelled "4G" only when getNetWorkType reports "4G", i.e. a
                // connected MOBILE network with no default proxy whose telephony type is LTE or
                // one not listed in mobileNetworkType.
                if ("4G".equalsIgnoreCase(getNetWorkType())) {
                    sNetworkName = "4G" ;
                } else {
                    sNetworkName = "3G" ;
                }
                break;
            case TrackerConstants.WIFI:
            case TrackerConstants.WIRED:
                sNetworkName = "wifi";
                break;
            case TrackerConstants.TYPE_2G:
                sNetworkName = "GPRS";
                break;
            case TrackerConstants.CTWAP:
                sNetworkName = "ctwap";
                break;
            case TrackerConstants.CMWAP:
                sNetworkName = "Cmwap";
                break;
        }

        return sNetworkName;
    }

    /**
     * 获取网络名字
     */
    public String getNetWorkName() {
        // Runs the full classification on every call, so the name reflects the network at call
        // time.
        int iType = getNetType();
        return getNetworkName(iType);
    }

    /**
     * 获取mtid （路由器的 ssid）
     */
    private String getWifiMtid() {
        // getWifiState always returns two slots, so this check passes; each call re-queries Wi-Fi,
        // so mtid and mtxid come from separate reads.
        String[] ss = getWifiState();
        if (ss != null && ss.length >= 2) {
            return ss[0];
        }
        return "";
    }

    /**
     * 获取 mtxid （路由器的 bssid）
     */
    private String getWifiMtxid() {
        String[] ss = getWifiState();
        if (ss != null && ss.length >= 2) {
            return ss[1];
        }
        return "";
    }

    /**
     * 获取wifi ssid 和 bssid
     */
    private String[] getWifiState() {
        WifiManager mWifiManager;
        WifiInfo mWifiInfo;

        // Both slots start as "", so every early return still gives two empty strings.
        String[] ss = {"", ""};

        if (mContext == null) {
            return ss;
        }

        // When isVivoRom is true on SDK 22 or 23, the Wi-Fi query is skipped if
        // needAskLocationPermissionVivo6 says so or throws.
        if (SystemInfoUtils.isVivoRom() && (Build.VERSION.SDK_INT == 23
                || Build.VERSION.SDK_INT == 22)) {
            try {
                if (SystemInfoUtils.needAskLocationPermissionVivo6(mContext)) {
                    return ss;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return ss;
            }
        }

        try {

            mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiInfo = mWifiManager.getConnectionInfo();
            //获取wifi信息
            if (mWifiInfo == null) {
                ss[0] = "";
                ss[1] = "";
                return ss;
            }

            String ssid = mWifiInfo.getSSID();
            // The SSID is hashed with TrackerMd5Utils.encode over its default-charset bytes; a
            // null or empty SSID gives "".
            ssid = TextUtils.isEmpty(ssid) ? "" : TrackerMd5Utils.encode(ssid.getBytes());
            ss[0] = ssid;

            String bssid = mWifiInfo.getBSSID();
            // Colons are removed, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a non-empty
            // BSSID with no colon gives "".
            ss[1] = TextUtils.isEmpty(bssid) ? "" : ((bssid.contains(":")) ? bssid.replaceAll(":", "") : "");

            return ss;
        } catch (Throwable t) {
            // A failure returns whatever slots were already filled, with "" in the rest.
            return ss;
        }
    }

    private String reverse(String str) {

        // Null or empty gives "", so toHexString later receives "" rather than null.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return new StringBuilder(str).reverse().toString();
    }

    private String toHexString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Encodes the string's default-charset bytes with TrackerMd5Utils.bytesToHexString; null
        // or empty input gives "".
        return TrackerMd5Utils.bytesToHexString(str.getBytes());
    }

    /**
     * 将字段封装进 map 并且返回
     */
    public synchronized LinkedHashMap<String, String> getAtomMap() {
        // LinkedHashMap keeps insertion order, so keys appear in the order put here, and extras
        // added last overwrite any key with the same name.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
        if(trackerConfig!=null){

        	map.put("cv", trackerConfig.getCv());
            map.put("lc", trackerConfig.getLc());
            map.put("uid", trackerConfig.getUid());
            map.put("cc", trackerConfig.getCC());
            // The config's devi value is emitted under the key "evid".
            map.put("evid", trackerConfig.getDevi());
            map.put("smid", trackerConfig.getSmid());
            map.put("oaid", trackerConfig.getOaid());
            map.put("ndid", trackerConfig.getNdid());
        } else {
        	map.put("cv", "");

            map.put("lc", "");

            map.put("uid", "");

            map.put("cc", "");

            map.put("evid","");
            map.put("smid", "");
            map.put("oaid", "");
            map.put("ndid", "");

        }
        // source_info and logid are read from the config on each call; with no config they are "".
        map.put("source_info", trackerConfig != null ? trackerConfig.getSourceInfo() : ""); // 上层用户自定义字段

        map.put("logid", trackerConfig != null ? trackerConfig.getLogId() : "");
        map.put("aid", aid);

        // 终端型号
        map.put("ua", ua);

        // IMSI and IMEI are reversed, then hex-encoded, e.g. "12345" is encoded as "54321"; a null
        // or failed read yields "".
        map.put("msid", toHexString(reverse(genImsi())));
        map.put("meid", toHexString(reverse(genImei())));
        // The ICCID is sent as read, without reversal or encoding, and may be null.
        map.put("icc", genIccid());
        map.put("conn", getNetWorkName());
        map.put("osversion", osversion);

        map.put("mtid", getWifiMtid());
        map.put("mtxid", getWifiMtxid());

        // 日志序列号

        map.put("seq", String.valueOf(seq++));
        if(trackerConfig!=null&&trackerConfig.getExtras()!=null){
	        // Locks the extras map while copying it, so writers that synchronize on the same map
	        // cannot change it mid-copy.
	        synchronized (trackerConfig.getExtras()) {
	        	map.putAll(trackerConfig.getExtras());
			}
        }
        return map;
    }

    public String getUid() {
        return this.uid;
    }

    public String getCv() {
        return this.cv;
    }

    /**
     * 获取网络类型： wifi / 2G / 3G
     */
    public String getNetWorkType() {
        // Needs mContext set by init. Returns "UNKNOWN" when not connected, "WIFI", "WAP" for a
        // mobile network behind a proxy, a mobile generation label, or null for any other type
        // name.
        ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "ConnectivityManager not found";
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "UNKNOWN";
        }
        String netType = info.getTypeName();
        if (netType.equalsIgnoreCase("WIFI")) {
            return "WIFI";
        }
        if (netType.equalsIgnoreCase("MOBILE")) {
            // Any default proxy host makes a mobile network "WAP" without looking at the radio
            // type.
            String proxy = Proxy.getDefaultHost();
            if (TextUtils.isEmpty(proxy)) {
                return mobileNetworkType();
            }
            netType = "WAP";
            return netType;
        }
        return null;
    }

    private String mobileNetworkType() {
        // "TM==null" is returned as a marker when the telephony service is unavailable.
        TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String netType;
        if (tm == null) {
            return "TM==null";
        }
        netType = "";
        // NETWORK_TYPE_UNKNOWN gives "UNKNOWN"; the listed types map to 2G or 3G, LTE to 4G.
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                netType = "UNKNOWN";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                netType = "2G"; // ~ 50-100 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                netType = "2G"; // ~ 50-100 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                netType = "3G"; // ~ 400-1000 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                netType = "3G"; // ~ 600-1400 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                netType = "2G"; // ~ 100 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                netType = "3G"; // ~ 2-14 Mbps
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                netType = "3G"; // ~ 700-1700 kbps
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netType = "3G"; // ~ 1-23 Mbps
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                netType = "3G"; // ~ 1-23 Mbps
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                netType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = "4G"; // ~ 10+ Mbps
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netType = "3G"; // ~ 1-2 Mbps
                break;
            default:
                // Any radio type not listed above is reported as "4G".
                netType = "4G";
        }
        return netType;
    }

}
