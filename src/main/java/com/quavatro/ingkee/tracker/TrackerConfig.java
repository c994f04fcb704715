package com.quavatro.ingkee.tracker;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public interface TrackerConfig {
	/**
	 * 获取当前的版本号
	 * 
	 * @return 版本号
	 */
	public String getCv();

	/**
	 * 获取发行渠道码
	 * 
	 * @return 渠道码
	 */
	public String getLc();

	/**
	 * 获取当前登录用户的uid
	 * 
	 * @return uid
	 */
	public String getUid();

	/**
	 * 获取当前国家码
	 * 
	 * @return 国家码
	 */
	public String getCC();

	/**
	 * 获取devi
	 * 
	 * @return devi
	 */
	public String getDevi();

	/**
	 * 获取smid
	 * 
	 * @return smid
	 */
	public String getSmid();

	/**
	 * 获取oaid
	 * 
	 * @return oaid
	 */
	public String getOaid();

	/**
	 * 获取ndid
	 * 
	 * @return ndid
	 */
	public String getNdid();

	/**
	 * 获取用户自定义标记的参数map
	 * 
	 * @return 参数map
	 */
	HashMap<String, String> getExtras();

	/**
	 * 获取日志id
	 * 
	 * @return logid
	 */
	public String getLogId();

	/**
	 * @return 获取access sourceinfo
	 */
	public String getSourceInfo();

	/**
	 * @return debug
	 */
	public boolean isDebuggable();

	/**
	 * @return 获取日志上传地址
	 */
	public String getUploadUrl();

	default String getMdPath() {
		return "";
	}

	/**
	 * @return 日志重传间隔
	 */
	public int getRetryInterval();

	/**
	 * @return 用于上传日志的业务代码
	 */
	default String getBiz() {
		return "";
	}

	/**
	 * @return 单个埋点存储文件的期望大小(字节), <=0 时使用默认值
	 */
	default long getExceptedSingleFileSize() {
		return 0;
	}

	/**
	 * @return 用于上传日志的 http 客户端
	 */
	public OkHttpClient getOkHttpClient();
}
