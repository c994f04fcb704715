/*
 * Finds this app's channel data by scanning its own APK for a zip entry whose name starts with the
 * META-INF/channel_ prefix, then splitting the rest of that name on semicolons into licence, ad
 * and channel codes. The three getters share one ChannelInfo that is loaded lazily under
 * double-checked locking, so the APK is scanned only on first access. A missing, malformed or
 * partly empty entry, or any exception while reading, caches the default ChannelInfo instead.
 */
package com.wellara.inke_channelinfo

import android.content.pm.ApplicationInfo
import android.text.TextUtils
import android.util.Log
import java.io.IOException
import java.util.Arrays
import java.util.zip.ZipFile

/**
 * 从apk中获取渠道相关信息的类
 */
class ChannelVersionFetcher(private val mApplicationInfo: ApplicationInfo) {

  val licenceId: String?
    get() {
      checkChannelInfoLock()
      return mChannelInfo!!.licenceId
    }

  val channelCode: String?
    get() {
      checkChannelInfoLock()
      return mChannelInfo!!.channelCode
    }

  val adTraceCode: String?
    get() {
      checkChannelInfoLock()
      return mChannelInfo!!.adCode
    }

  /**
   * Volatile so the unlocked null check in checkChannelInfoLock sees a value fully published by
   * another thread.
   */
  @Volatile
  private var mChannelInfo: ChannelInfo? = null

  /**
   * 从缓存中获取渠道相关信息，如果没有则从apk中获取
   */
  private fun checkChannelInfoLock() {
        if (mChannelInfo == null) {

          synchronized(this) {
            // Rechecked under the lock so two threads that both saw null don't both scan the APK.
            if (mChannelInfo == null) {
              mChannelInfo = loadChannelInfo()
            }
          }
        }

    }

  /**
   * 尝试从apk中读取渠道信息并验证正确性
   *
   * @return 读取到的渠道信息，无效或读取失败时返回默认渠道信息
   */
  private fun loadChannelInfo(): ChannelInfo? {
    val defaultChannelInfo = ChannelInfo.sDefaultChannelInfo
    try {
      val channelInfo = readChannelInfoFromApk()
      //渠道信息有效性检测
      return if (!isValid(channelInfo)) {
        defaultChannelInfo
      } else {
        Log.d("从apk中读取到渠道信息 info: %s", channelInfo.toString())
        channelInfo
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    return defaultChannelInfo
  }


  /**
   * 渠道信息有效性检测
   */
  private fun isValid(channelInfo: ChannelInfo?): Boolean {
    if (channelInfo == null
        || TextUtils.isEmpty(channelInfo.licenceId)
        || TextUtils.isEmpty(channelInfo.adCode)
        || TextUtils.isEmpty(channelInfo.channelCode)
        ) {
      return false
    }

    return true

  }

  /**
   * 从apk中读取出渠道信息
   */
  private fun readChannelInfoFromApk(): ChannelInfo? {
    val sourceDir = mApplicationInfo.sourceDir
    Log.d("从apk: %s", sourceDir)
    val channelInfos = readChannelInfoFromApk(sourceDir, arrayOf(META_KEY))
    Log.d("channelInfos: %s", Arrays.toString(channelInfos))
    // With one key, index 0 is the only result; it is null when no entry matched, and parse then
    // returns null.
    return parse(channelInfos[0])
  }

  /**
   * 渠道信息解析
   */
  private fun parse(channelInfo: String?): ChannelInfo? {

    var infoStr = channelInfo
    var keyMetas: Array<String>

    if (!TextUtils.isEmpty(channelInfo)) {
      // Strips the prefix, so the entry name "META-INF/channel_L1;A2;C3" leaves "L1;A2;C3".
      infoStr = channelInfo!!.substring(META_KEY.length)
    }

    // A limit of 0 drops trailing empty strings, so "L1;A2;" yields only two parts.
    keyMetas = infoStr?.split(";".toRegex(), 0)?.toTypedArray() ?: arrayOf()

    // "L1;A2;C3" gives licence L1, ad code A2 and channel C3; fewer than three parts returns null,
    // which isValid rejects.
    if (keyMetas.size >= 3) {
      val channel = keyMetas[2]
      val licenceName = keyMetas[0]
      val adName = keyMetas[1]
      return ChannelInfo(channel, licenceName, adName)
    }
    return null
  }

  /**
   * 从apk中获取渠道相关的zip目录下对应名称的meta
   */
  private fun readChannelInfoFromApk(apkPath: String, metaKeys: Array<String>): Array<String?> {
    val channelInfos: Array<String?> = arrayOfNulls(metaKeys.size)
    var zipfile: ZipFile? = null
    try {
      zipfile = ZipFile(apkPath)
      val entries = zipfile.entries()
      var getCount = 0
      while (entries.hasMoreElements()) {
        val entry = entries.nextElement()
        val entryName = entry.name
        for (i in metaKeys.indices) {
          // Each key keeps the first matching entry in zip order, and the break stops one entry
          // from filling two keys.
          if (TextUtils.isEmpty(channelInfos[i]) && entryName.startsWith(metaKeys[i])) {
            channelInfos[i] = entryName
            getCount++
            break
          }
        }
        if (getCount == metaKeys.size) {
          break
        }
      }
    } catch (e: IOException) {
      e.printStackTrace()
      // The RuntimeException is caught in loadChannelInfo, which then returns the default info.
      throw RuntimeException("impossible", e)
    } finally {
      closeZipFile(zipfile)
    }
    return channelInfos
  }

  private fun closeZipFile(zipfile: ZipFile?) {
    if (zipfile == null) {
      return
    }
    try {
      zipfile.close()
    } catch (e: IOException) {
      Log.e("channelInfos", "关闭ZipFile发生异常")
    }

  }

  companion object {

    private val META_KEY = "META-INF/channel_"
  }

}
