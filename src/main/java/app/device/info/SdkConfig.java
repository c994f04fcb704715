/*
 * Process-wide holder for identity, app and device-metric strings, kept as public static fields
 * with matching static getters and setters that read or assign them directly, without checks or
 * synchronization. Nothing here fills the fields: callers must set them before any reader needs
 * them, otherwise getters return null. The exceptions are deviceId, which starts empty, and imei,
 * which starts as fifteen zeros. The class is abstract and has only static members, so it is used
 * without instances.
 */
package app.device.info;

/**
 * sdk配置参数
 */
public abstract class SdkConfig {


  /**
   * Empty rather than null by default, unlike most other unset fields here.
   */
  public static String deviceId = "";

  public static String openId;

  public static String appId;

  public static String unionId;

  public static String subAppId;

  /**
   * Starts as the fifteen-zero value that DeviceIdentifier.isValidId rejects, so an unset IMEI
   * reads as invalid under that check.
   */
  public static String imei = "000000000000000";

  /**
   * Held separately from deviceId; nothing in this class links or derives one from the other.
   */
  public static String wbaDeviceId;

  public static String currentTimeZone;

  public static String metricsCarrier;

  public static String metricsDevice;

  /**
   * The metrics fields are plain strings with no format imposed here, so any conversion from
   * DisplayMetrics, locale or time zone values must be done by whoever calls the setters.
   */
  public static String metricsDensity;

  public static String metricsResolution;

  public static String metricsOs;

  public static String metricsOsVersion;

  public static String metricsLocale;

  public static String appBundleId;

  public static String appVersion;

  public static String waName;

  public static String waVersion;

  public static String ecifNo;

  public static String getAppBundleId() {
    return appBundleId;
  }

  public static String getAppId() {
    return appId;
  }

  public static String getAppVersion() {
    return appVersion;
  }

  public static String getCurrentTimeZone() {
    return currentTimeZone;
  }

  /**
   * Returns "" until setDeviceId is called, and whatever was last assigned afterwards, null
   * included.
   */
  public static String getDeviceId() {
    return deviceId;
  }

  public static String getEcifNo() {
    return ecifNo;
  }

  public static String getImei() {
    return imei;
  }

  public static String getMetricsCarrier() {
    return metricsCarrier;
  }

  public static String getMetricsDensity() {
    return metricsDensity;
  }

  public static String getMetricsDevice() {
    return metricsDevice;
  }

  public static String getMetricsLocale() {
    return metricsLocale;
  }

  public static String getMetricsOs() {
    return metricsOs;
  }

  public static String getMetricsOsVersion() {
    return metricsOsVersion;
  }

  public static String getMetricsResolution() {
    return metricsResolution;
  }

  public static String getOpenId() {
    return openId;
  }

  public static String getSubAppId() {
    return subAppId;
  }

  public static String getUnionId() {
    return unionId;
  }

  public static String getWaName() {
    return waName;
  }

  public static String getWaVersion() {
    return waVersion;
  }

  public static String getWbaDeviceId() {
    return wbaDeviceId;
  }

  public static void setAppBundleId(String appBundleId) {
    SdkConfig.appBundleId = appBundleId;
  }

  public static void setAppId(String appId) {
    SdkConfig.appId = appId;
  }

  public static void setAppVersion(String appVersion) {
    SdkConfig.appVersion = appVersion;
  }

  public static void setCurrentTimeZone(String currentTimeZone) {
    SdkConfig.currentTimeZone = currentTimeZone;
  }

  /**
   * Assigning null replaces the empty default, so getDeviceId can return null afterwards.
   */
  public static void setDeviceId(String deviceId) {
    SdkConfig.deviceId = deviceId;
  }

  public static void setEcifNo(String ecifNo) {
    SdkConfig.ecifNo = ecifNo;
  }

  /**
   * Overwrites the zero placeholder with no validation, so an invalid value passes through
   * unchanged to getImei.
   */
  public static void setImei(String imei) {
    SdkConfig.imei = imei;
  }

  public static void setMetricsCarrier(String metricsCarrier) {
    SdkConfig.metricsCarrier = metricsCarrier;
  }

  public static void setMetricsDensity(String metricsDensity) {
    SdkConfig.metricsDensity = metricsDensity;
  }

  public static void setMetricsDevice(String metricsDevice) {
    SdkConfig.metricsDevice = metricsDevice;
  }

  public static void setMetricsLocale(String metricsLocale) {
    SdkConfig.metricsLocale = metricsLocale;
  }

  public static void setMetricsOs(String metricsOs) {
    SdkConfig.metricsOs = metricsOs;
  }

  public static void setMetricsOsVersion(String metricsOsVersion) {
    SdkConfig.metricsOsVersion = metricsOsVersion;
  }

  public static void setMetricsResolution(String metricsResolution) {
    SdkConfig.metricsResolution = metricsResolution;
  }

  public static void setOpenId(String openId) {
    SdkConfig.openId = openId;
  }

  public static void setSubAppId(String subAppId) {
    SdkConfig.subAppId = subAppId;
  }

  public static void setUnionId(String unionId) {
    SdkConfig.unionId = unionId;
  }

  public static void setWaName(String waName) {
    SdkConfig.waName = waName;
  }

  public static void setWaVersion(String waVersion) {
    SdkConfig.waVersion = waVersion;
  }

  /**
   * Like every setter here, the last write wins, and a reader on another thread may not see it at
   * once because the field is not volatile.
   */
  public static void setWbaDeviceId(String wbaDeviceId) {
    SdkConfig.wbaDeviceId = wbaDeviceId;
  }
}
