/*
 * Sorts the device's current connection into strings and labels. getNetWorkType checks the active
 * network: Wi-Fi gives "WIFI", and mobile with a default proxy host gives "WAP". Other mobile
 * links are graded by mobileNetworkType into "2G", "3G" or "4G", based on the telephony network
 * code. getNetworkName maps the integer NetworkType constants to display labels, and calls back
 * into getNetWorkType to tell 4G from 3G.
 */
package com.quavatro.ingkee.atom.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class AtomNetworkUtils {
	public static final class NetworkType {
		public static final int UNKNOWN = 0; // 未知网络
		public static final int NONE = 1; // 无网络
		public static final int CMWAP = 2; // cmwap代理
		public static final int CTWAP = 3; // ctwap代理
		public static final int TYPE_2G = 4; // GPRS/EDGE
		public static final int TYPE_3G = 5; // 3G
		public static final int WIFI = 6;
		public static final int WIRED = 7;
	}

	public static final String NETWORKTYPE_INVALID = "UNKNOWN";
	public static final String NETWORKTYPE_WAP = "WAP";
	public static final String NETWORKTYPE_WIFI = "WIFI";

	/**
	 * 判断网络类型
	 * @param context
	 * @return
	 */
	public static String getNetWorkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
        	// This message is returned in place of a type string, so it matches none of the
        	// NETWORKTYPE constants.
        	return "ConnectivityManager not found";
		}
        
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
		String networkType = NETWORKTYPE_INVALID;
		// No active network, or one that is not yet connected, is reported as "UNKNOWN".
		if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
			return networkType;
		}
		
		String type = activeNetworkInfo.getTypeName();
		if (type.equalsIgnoreCase("WIFI"))  {
			networkType =  NETWORKTYPE_WIFI;
		} else if (type.equalsIgnoreCase("MOBILE")) {
			// A non-empty default proxy host is taken as a WAP connection before the radio
			// generation is checked.
			if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
				networkType =  NETWORKTYPE_WAP;
			} else {
				networkType =  mobileNetworkType(context);
				}
		} else {
			// Any other type name gives null, so callers must handle a null result.
			networkType = null;
		}
		
		return networkType;
	}
	
	/*
	 * NetWorkType的名字
	 */
	public static String getNetworkName(int networkType, Context context) {
		String result = "";
		switch (networkType) {
		case NetworkType.NONE:
			break;
		case NetworkType.CMWAP:
			result = "Cmwap";
			break;
		case NetworkType.CTWAP:
			result = "ctwap";
			break;
		case NetworkType.TYPE_2G:
			result = "GPRS";
			break;
		case NetworkType.TYPE_3G:
			// Only the mobile grading can return "4G"; Wi-Fi, WAP or unknown all fall to "3G"
			// here.
			String str = getNetWorkType(context);
			if ("4G".equalsIgnoreCase(str)) {
				result = "4G";
			} else {
				result = "3G";
			}
			break;
		case NetworkType.WIFI:
		case NetworkType.WIRED:
      result = "wifi";
      break;
    default:
      break;
    }
		return result;
	}
	
	public static String mobileNetworkType(Context mContext) {
	   TelephonyManager tm = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
     if (tm == null) return "TM==null";

		// The cases are raw codes, and their trailing comments name the matching TelephonyManager
		// constants. Any code not listed, such as 16, falls to the default and is labelled "4G".
		switch (tm.getNetworkType()) {
		case 0: 
			return "UNKNOWN";
			//2G
		case 1: //NETWORK_TYPE_GPRS
		case 2: //NETWORK_TYPE_EDGE
			return "2G";
			//3G
		case 3: //NETWORK_TYPE_UMTS 
		case 5: //NETWORK_TYPE_EVDO_0 
		case 6: //NETWORK_TYPE_EVDO_A 
			return "3G";
		case 4: // NETWORK_TYPE_CDMA  
		case 7: // NETWORK_TYPE_1xRTT 
			return "2G";
		case 8: // NETWORK_TYPE_HSDPA
			return "3G";
		case 11:// NETWORK_TYPE_IDEN
			return "2G";
		case 10://NETWORK_TYPE_HSPA
		case 12://NETWORK_TYPE_EVDO_B
			return "3G";
		case 9: // NETWORK_TYPE_HSUPA
			return "3G";
		case 14://NETWORK_TYPE_EHRPD
		case 15://NETWORK_TYPE_HSPAP
			return "3G";
		case 13://NETWORK_TYPE_LTE
			return "4G";
		default:
			return "4G";
		}
    }
}
