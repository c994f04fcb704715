/*
 * Constants shared by the tracker: a log tag, the proxy host used to detect carrier WAP access,
 * int codes for connection types produced by TrackerAtomManager.getNetType, log type names, and
 * queue settings that can be changed at runtime.
 */
package com.quavatro.ingkee.tracker;

public class TrackerConstants {

	public static final String TAG = "IKTracker";
	public static final String CMWAP_PROXY = "10.0.0.172";
	public static final String scrambledStringA = "\u4e6c\u4e75\u4e16\u4e4a\u4e71\u4e50\u4e4d\u4e19\u4e12\u4e06\u4e44\u4e46\u4e76\u4e5a\u4e6f\u4e66\u4e4d\u4e13\u4e6e\u4e61\u4e4c\u4e58\u4e69";
	public static final String scrambledStringB = "\u4e4e\u4e4e\u4e4e\u4e4e\u4e4e\u4e4e\u4e4e\u4e53\u4e48\u4e55\u4e41\u4e53\u4e48\u4e55\u4e41\u4e53\u4e48\u4e53\u4e55\u4e53\u4e48\u4e53\u4e48";
	/**
	 * Connection codes are distinct ints from 0 to 7; NONE is what getNetType returns when nothing
	 * is detected.
	 */
	public static final int NONE = 1; // 普通网络
	public static final int WIFI = 6; // wifi
	public static final int UNKNOWN = 0; // unknown
	public static final int CMWAP = 2; // 移动联通wap10.0.0.172
	public static final int CTWAP = 3; // 电信wap
	public static final int TYPE_2G = 4;
	public static final int TYPE_3G = 5;
	public static final int WIRED = 7;

	public static final String LOG_TYPE_BASE = "basic";// 基础字段
	public static final String LOG_TYPE_PAGE = "visit"; // 页面访问
	public static final String LOG_TYPE_CLICK = "click";// 点击统计
	public static final String LOG_TYPE_ACTION = "action";// 页面操作
	public static final String LOG_TYPE_QUALITY = "quality";
	public static final String LOG_TYPE_OTHER = "other";

	public static final String LOG_TYPE_BATCH = "batch";

	/**
	 * Volatile and not final, so a value assigned on one thread is seen by readers on other
	 * threads.
	 */
	public static volatile int MAX_COUNT_RETAIN_IN_QUEUE = 2000;
	public static volatile int DEFAULT_RETRY_INTERVAL = 10;


}
