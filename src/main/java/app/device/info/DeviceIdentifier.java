/*
 * Derives a persistent per-device identifier. getDeviceIdentifier first looks for a value saved in
 * private SharedPreferences. Only when none is stored does it read the IMEI, a MAC address and the
 * Android ID into the static fields, blank the IMEI or MAC when isValidId or isValidMac rejects
 * it, and hash what remains with md5Hex. The result is committed back to preferences, so later
 * calls return the same string without reading the hardware identifiers again. The static fields
 * are shared state that each read method overwrites and the final step consumes.
 */
package app.device.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 读取设备的imei、mac、androidid并生成 32位md5值
 */
public class DeviceIdentifier {

  public static String imei = "";

  public static String macAddress = "";

  public static String androidId = "";

  public static String deviceIdentifier = "";


  public static String readImei(Context context) {
    try {
      imei = DeviceInfo.getDeviceId2(context);
    } catch (Exception e) {
      //ignored
    }
    return imei;
  }

  /**
   * Drains the reader in 4096-char chunks until read returns -1 and returns everything read;
   * closing the reader is left to the caller.
   */
  public static String readAll(Reader rd) throws IOException {
    StringBuilder sb = new StringBuilder();
    char[] tmpchars = new char[4096];
    while (true) {
      int len = rd.read(tmpchars);
      if (len < 0) {
        break;
      }
      sb.append(tmpchars, 0, len);
    }
    return sb.toString();

  }

  // 判断获取到的字段是否有效
  public static boolean isValidId(String _id) {
    boolean resultOk = true;
    // Rejects null, empty, the fifteen-zero placeholder and any casing of "NULL"; the null test
    // comes first so toUpperCase never sees null.
    if (_id == null || "".equals(_id) || "000000000000000".equals(_id) || "NULL".equals(_id.toUpperCase())) {
      resultOk = false;
    }
    return resultOk;
  }


  // 读取mac地址
  public static String getMacAddress2(Context context) {
    macAddress = "";
    try {
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      macAddress = wifiInfo.getMacAddress();
    } catch (Exception e) {
      // ignored
    }
    // When the Wi-Fi manager gives nothing usable, the wlan0 sysfs file is read through a shell
    // cat, then eth0 directly; each stage first resets macAddress to "" so a rejected value never
    // survives.
    if (!isValidMac(macAddress)) {
      macAddress = "";

      try {
        java.lang.Process localProcess = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
        InputStreamReader localInputStreamReader = new InputStreamReader(localProcess.getInputStream());
        LineNumberReader localLineNumberReader = new LineNumberReader(localInputStreamReader);
        String line = "";
        while (line != null) {
          line = localLineNumberReader.readLine();
          if (line != null) {
            // Only the first line is taken, trimmed of its trailing newline.
            macAddress = line.trim();
            break;
          }
        }
      } catch (Exception e) {
        // ignored
      }
      if (!isValidMac(macAddress)) {
        macAddress = "";

        try {
          FileReader fr = new FileReader("/sys/class/net/eth0/address");
          String tmp = readAll(fr);
          fr.close();
          // Six hex pairs with five colons make 17 characters, e.g. "aa:bb:cc:dd:ee:ff\n" becomes
          // "AA:BB:CC:DD:EE:FF"; a shorter file makes substring throw and macAddress stays "".
          macAddress = tmp.toUpperCase().substring(0, 17);
        } catch (Exception e) {
          // ignored
        }
      }
    }
    return macAddress;
  }

  // 判断获取到的字段是否有效
  public static boolean isValidMac(String _id) {
    boolean resultOk = true;
    // Only the all-FF address is compared case-insensitively; the other placeholders must match
    // the exact text.
    if (_id == null || "".equals(_id) || "FF:FF:FF:FF:FF:FF".equals(_id.toUpperCase())
        || "02:00:00:00:00:00".equals(_id) || "00:00:00:00:00:00".equals(_id)
        || "NULL".equals(_id.toUpperCase())) {
      resultOk = false;
    }
    return resultOk;
  }

  // 读取 Android id
  public static String readAndroidId(Context context) {
    try {
      androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    } catch (Exception e) {
      // ignored
    }
    return androidId;
  }

  //生成md5
  public static String md5Hex(String param) {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(param.getBytes("UTF-8"));
      byte[] result = digest.digest();
      StringBuffer buffer = new StringBuffer();
      // Each byte is masked to 0–255 and written as two lowercase hex digits, padding single
      // digits: 0x0A gives "0a", so the 16-byte digest yields 32 characters.
      for (int i = 0; i < result.length; i++) {
        if (Integer.toHexString(0xFF & result[i]).length() == 1) {
          buffer.append("0").append(Integer.toHexString(0xFF & result[i]));
        } else {
          buffer.append(Integer.toHexString(0xFF & result[i]));
        }
      }
      return buffer.toString();
    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
      return "";
    }
  }

  /**
   * 读取设备imei　mac　androidid 计算MD5
   */
  public static String getDeviceIdentifier(Context context) {
    deviceIdentifier = "";
    try {
      SharedPreferences sp = context.getSharedPreferences("345764sgwery_abw_90219891", Context.MODE_PRIVATE);
      // A stored non-empty value skips the whole computation, so the identifier is computed once
      // until that preferences entry is cleared.
      deviceIdentifier = sp.getString("ddd1.0.0", "");
      if ("".equals(deviceIdentifier)) {

        readImei(context);
        getMacAddress2(context);
        readAndroidId(context);
        boolean imeiOk = isValidId(imei);
        if (!imeiOk) {
          imei = "";
        }
        boolean macMadOk = isValidMac(macAddress);
        if (!macMadOk) {
          macAddress = "";
        }
        String ids;
        // IMEI and MAC are concatenated after invalid ones are blanked, e.g. only a valid MAC
        // hashes "AA:BB:CC:DD:EE:FF" alone; the Android ID is used only when both are rejected and
        // is not validated itself.
        if (imeiOk || macMadOk) {
          ids = imei + macAddress;
        } else {
          ids = androidId;
        }
        deviceIdentifier = md5Hex(ids);
        SharedPreferences.Editor spEditor = context.getSharedPreferences("345764sgwery_abw_90219891", Context.MODE_PRIVATE).edit();
        spEditor.putString("ddd1.0.0", deviceIdentifier);
        // commit writes synchronously; if any earlier step throws, the outer catch returns
        // whatever deviceIdentifier holds, which is "" unless the hash already succeeded, and
        // nothing is stored.
        spEditor.commit();
      }
    } catch (Exception e) {
      //ignored
    }
    return deviceIdentifier;
  }


}
