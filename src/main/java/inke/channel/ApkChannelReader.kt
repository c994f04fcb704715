/*
 * Reads the app's three channel values from entry names inside its own APK and caches the result.
 * The first getter call runs ensureChannelInfo, which resolves the value once under a lock.
 * Resolution opens the APK at sourceDir as a zip, collects entry names that match prefixes, and
 * parses one name into a ChannelInfo. The result is kept only if all three fields are non-empty.
 * Any failure or invalid result falls back to ChannelInfo.sDefaultChannelInfo, so the getters
 * never report read errors.
 */
package inke.channel

import android.content.pm.ApplicationInfo
import android.text.TextUtils
import android.util.Log

import com.wellara.inke_channelinfo.ChannelInfo

import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

internal class ApkChannelReader(private val mApplicationInfo: ApplicationInfo) {

    /**
     * Volatile, so a thread that skips the lock in ensureChannelInfo still sees a value fully
     * written by another thread.
     */
    @Volatile
    var channelInfo: ChannelInfo? = null

    /**
     * Double-checked locking: the outer check skips the lock once a value exists, and the inner
     * check stops a thread that waited on the lock from scanning the APK again.
     */
    private fun ensureChannelInfo() {
        if (channelInfo == null) {
            synchronized(this) {
                if (channelInfo == null) {
                    channelInfo = resolveChannelInfo()
                }
            }
        }
    }

    fun getAdCode(): String? {
        ensureChannelInfo()
        return channelInfo!!.adCode
    }

    fun getChannelCode(): String? {
        ensureChannelInfo()
        return channelInfo!!.channelCode
    }

    fun getLicenceId(): String? {
        ensureChannelInfo()
        return channelInfo!!.licenceId
    }

    /**
     * Returns the default on any exception from the APK read or when a field is empty, and
     * otherwise returns the parsed value; a failure while logging does not discard it.
     */
    private fun resolveChannelInfo(): ChannelInfo? {
        var channelInfo: ChannelInfo? = ChannelInfo.sDefaultChannelInfo
        try {
            channelInfo = readChannelInfoFromApk()
        } catch (e: Exception) {
            e.printStackTrace()
            return ChannelInfo.sDefaultChannelInfo
        }
        if (!isValidChannelInfo(channelInfo)) {
            return ChannelInfo.sDefaultChannelInfo
        }
        try {
            Log.d("从apk中读取到渠道信息 info: %s", channelInfo.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return channelInfo
    }

    private fun readChannelInfoFromApk(): ChannelInfo? {
        val sourceDir = mApplicationInfo.sourceDir
        Log.d("从apk: %s", sourceDir)
        val entries = findEntryNames(sourceDir, arrayOf<String>())
        Log.d("channelInfos: %s", entries.contentToString())
        return parseChannelInfo(entries[0])
    }

    private fun isValidChannelInfo(channelInfo: ChannelInfo?): Boolean {
        return (channelInfo != null && !TextUtils.isEmpty(channelInfo.licenceId)
                && !TextUtils.isEmpty(channelInfo.adCode)
                && !TextUtils.isEmpty(channelInfo.channelCode))
    }

    /**
     * Drops the first 17 characters and splits the rest on ";": remainder "a;b;c" gives
     * ChannelInfo("c", "a", "b"), extra pieces are ignored, and fewer than three pieces give null.
     * A name shorter than 17 characters throws, which resolveChannelInfo turns into the default.
     */
    private fun parseChannelInfo(entryName: String?): ChannelInfo? {
        // 去掉文件名前面固定长度的前缀，剩余部分以";"分隔
        val split = if (!TextUtils.isEmpty(entryName))
            entryName!!.substring(17).split(";".toRegex()).toTypedArray()
        else
            arrayOf<String>()
        if (split.size >= 3) {
            return ChannelInfo(split[2], split[0], split[1])
        }
        return null
    }

    /**
     * 在给出的apk文件中，搜索每个文件名以指定前缀开始的文件
     * 你需要检查下，返回的数组中是否为空字符串，来检查你是否找到了对应以指定前缀开始的文件
     * @param apkFilePath apk文件路径
     * @param prefixes    待搜索的以指定前缀开始的文件名集合
     * @return 文件名集合
     */
    @Throws(RuntimeException::class)
    private fun findEntryNames(apkFilePath: String, prefixes: Array<String>): Array<String?> {

        // 创建和prefixes同样长度的数组，用于记录prefixes内每个前缀找到的文件名
        val entryNameArray = arrayOfNulls<String>(prefixes.size)
        var zipfile: ZipFile? = null
        var entryName: String?
        var found = 0

        try {
            zipfile = ZipFile(apkFilePath)
            // 枚举文件，以对应前缀开始的文件，则记录文件名
            val enumeration = zipfile.entries()
            while (enumeration.hasMoreElements()) {
                val entry = enumeration.nextElement() as ZipEntry
                entryName = entry.name

                // An entry fills at most one slot, the first still-empty one whose prefix it
                // starts with, so later matches never replace an earlier one and unmatched slots
                // stay null.
                for (i in prefixes.indices) {
                    if (!TextUtils.isEmpty(entryNameArray[i])) {
                        continue
                    }
                    val prefix = prefixes[i]
                    if (entryName.startsWith(prefix)) {
                        entryNameArray[i] = entryName
                        ++found
                        break
                    }
                }
                // 全部prefixes都已经找到对应出现的文件，则停止枚举文件
                if (found == prefixes.size) {
                    break
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // The finally block closes the zip before this unchecked exception leaves the method.
            throw RuntimeException("impossible", e)
        } finally {
            closeZipFile(zipfile)
        }

        return entryNameArray

    }

    /**
     * Accepts null when the zip never opened; a close failure is only logged, so it never replaces
     * the result or the pending exception.
     */
    private fun closeZipFile(zipFile: ZipFile?) {
        if (zipFile != null) {
            try {
                zipFile.close()
            } catch (e: IOException) {
                Log.e("channelInfos", "关闭ZipFile发生异常")
            }

        }
    }


}
