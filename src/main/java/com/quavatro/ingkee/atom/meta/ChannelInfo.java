package com.quavatro.ingkee.atom.meta;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.quavatro.ingkee.atom.utils.Pair;
import com.quavatro.ingkee.atom.utils.SignatureUtils;
import com.quavatro.ingkee.atom.utils.SystemInfoUtils;
import com.quavatro.ingkee.atom.utils.ZipUtils;
import com.quavatro.ingkee.logger.IKLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ChannelInfo {

    private static final String TAG = "ChannelInfo";
    private static final String META_CHANNEL_KEY = "META-INF/channel_";

    private static final int CHANNEL_BLOCK_ID = 0x881155FF;


    ChannelInfo() {

    }

    ChannelInfo(String lc, String cc, String adCode) {
        this.lc = lc;
        this.cc = cc;
        this.adCode = adCode;
    }

    String lc = "3000000000000000";
    String cc = "GF10000";
    String adCode = "GF10000";

    static ChannelInfo obtainFrom(Context context) {
        // 首先查找 ApplicationInfo
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String sourceDir;
        String[] channelInfo;
        if (applicationInfo != null) {
            sourceDir = applicationInfo.sourceDir;
            IKLog.d(TAG, String.format("从apk获取版本信息  dir:%s", sourceDir));

            String channelInfoJson = readChannelV2(sourceDir, CHANNEL_BLOCK_ID);
            if (!TextUtils.isEmpty(channelInfoJson)) {
                ChannelInfo info = parseChannelArray(channelInfoJson);
                if (info != null) {
                    checkChannelInfo(info);
                    return info;
                }
            } else {
                channelInfo = readChannelV1(sourceDir, new String[]{META_CHANNEL_KEY});
                if (channelInfo != null && channelInfo.length > 0) {
                    ChannelInfo info = parseChannelInfo(channelInfo[0]);
                    if (info != null) {
                        checkChannelInfo(info);
                        return info;
                    }
                }
            }
        }
        /*
         * 在APK中获取失败时, 返回默认配置
         */
        return new ChannelInfo();
    }


    private static String readChannelV2(String sourceDir, int blockId) {
        if (TextUtils.isEmpty(sourceDir)) return null;
        File sourceDirFile = new File(sourceDir);
        return getStringValueById(sourceDirFile, blockId);
    }

    public static String getStringValueById(File destApk, int id) {
        if (destApk != null && destApk.exists() && destApk.isFile()) {
            try {
                byte[] data = getByteValueById(destApk, id);
                if (data != null && data.length > 0) {
                    return new String(data, "UTF-8");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static byte[] getByteValueById(File destApk, int id) {
        if (destApk != null && destApk.exists() && destApk.isFile()) {
            ByteBuffer value = getByteBufferValueById(destApk, id);
            IKLog.i("getByteValueById , id = " + id + " , value = " + value);
            if (value != null) {
                return Arrays.copyOfRange(value.array(), value.arrayOffset() + value.position(), value.arrayOffset() + value.limit());
            }
        }
        return null;
    }

    public static ByteBuffer getByteBufferValueById(File destApk, int id) {
        if (destApk != null && destApk.exists() && destApk.isFile()) {
            Map<Integer, ByteBuffer> allIdValueMap = getAllIdValueMap(destApk);

            IKLog.i("getByteBufferValueById , destApk " + destApk.getAbsolutePath() + " IdValueMap = " + allIdValueMap);

            if (allIdValueMap != null) {
                return allIdValueMap.get(id);
            }
        }
        return null;
    }

    public static Map<Integer, ByteBuffer> getAllIdValueMap(File destApk) {
        if (destApk != null && destApk.exists() && destApk.isFile()) {
            try {
                ByteBuffer apkSigningBlock = getApkSigningBlock(destApk);
                return getAllIdValue(apkSigningBlock);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static ByteBuffer getApkSigningBlock(File destApk) throws Exception {
        RandomAccessFile bandAccessFile = null;
        try {
            if (destApk != null && destApk.exists() && destApk.isFile()) {
                bandAccessFile = new RandomAccessFile(destApk, "r");
                Pair<ByteBuffer, Long> eocdAndOffsetInFile = SignatureUtils.getEocd(bandAccessFile);
                ByteBuffer eocdBuffer = eocdAndOffsetInFile.getFirst();
                long eocdOffset = eocdAndOffsetInFile.getSecond();
                if (ZipUtils.isZip64EndOfCentralDirectoryLocatorPresent(bandAccessFile, eocdOffset)){
                    throw new SignatureUtils.SignatureNotFoundException("ZIP64 APK not supported");
                }

                // 2. cd起始偏移
                long cdStartOffset = SignatureUtils.getCentralDirOffset(eocdBuffer, eocdOffset);
                // 3. 定位签名块
                Pair<ByteBuffer, Long> eocdAndOffsetInFfre = SignatureUtils.findApkSigningBlock(bandAccessFile, cdStartOffset);
                return eocdAndOffsetInFfre.getFirst();
            }
        } finally {
            if (bandAccessFile != null) bandAccessFile.close();
        }
        return null;
    }

    public static Map<Integer, ByteBuffer> getAllIdValue(ByteBuffer apkSigningBlock) throws SignatureUtils.SignatureNotFoundException {
        SignatureUtils.checkByteOrderLittleEndian(apkSigningBlock);

        ByteBuffer pairs = SignatureUtils.sliceFromTo(apkSigningBlock,
                8, // not including size of size value
                apkSigningBlock.capacity() - 24 // not including size + magic
        );

        int entryCount = 0;
        Map<Integer, ByteBuffer> IdValueMap = new LinkedHashMap<Integer, ByteBuffer>();

        while (pairs.hasRemaining()) {
            entryCount++;
            if (pairs.remaining() < 8) {
                throw new SignatureUtils.SignatureNotFoundException(
                        "Insufficient data to read size of APK Signing Block entry #" + entryCount);
            }
            long lenLong = pairs.getLong();
            if ((lenLong < 4) || (lenLong > Integer.MAX_VALUE)) {
                throw new SignatureUtils.SignatureNotFoundException("APK Signing Block entry #" + entryCount
                        + " size out of range: " + lenLong);
            }
            int len = (int) lenLong;
            int nextEntryPos = pairs.position() + len;
            if (len > pairs.remaining()) {
                throw new SignatureUtils.SignatureNotFoundException("APK Signing Block entry #" + entryCount
                        + " size out of range: " + len + ", available: " + pairs.remaining());
            }

            Integer id = pairs.getInt();
            IdValueMap.put(id, SignatureUtils.getByteBuffer(pairs, len - 4));
            if (id == 0x7109871A) {
                IKLog.i("find V2 signature block Id : " + id);
            }

            // Position the buffer at the start of the next entry
            pairs.position(nextEntryPos);
        }

        if (IdValueMap.isEmpty()) throw new SignatureUtils.SignatureNotFoundException("not have Id-Value Pair in APK Signing Block entry #" + entryCount);

        return IdValueMap;
    }


    /**
     * 从apk文件中读取渠道信息V1
     */
    private static String[] readChannelV1(String apkPath, String[] channelPrex) {

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            String[] result = new String[channelPrex.length];
            int count = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry == null) {
                    continue;
                }
                //从文件中匹配key, 如渠道文件META-INF/channel_ikguanwang, 记录完整文件名
                String fileName = entry.getName();
                for (int i = 0; i < channelPrex.length; i++) {
                    if (TextUtils.isEmpty(result[i]) && fileName.startsWith(channelPrex[i])) {
                        result[i] = fileName;
                        count++;
                        break;
                    }
                }

                //全部前缀都已找到时提前结束
                if (count == channelPrex.length)
                    break;
            }

            return result;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Channel info 的解析:
     *
     * 内容如下:
     * ikguanwang;GF10000;IMQY-12
     *
     * 按照预先约定的内容格式(";"分割), 反解为:
     * adCode = ikguanwang
     * cc = GF10000
     * lc = IMQY-12
     */
    private static ChannelInfo parseChannelInfo(String channelInfo) {

        // 去掉"META-INF/channel_"前缀
        String fixedChannelInfo = null;
        if (!TextUtils.isEmpty(channelInfo)) {
            fixedChannelInfo = channelInfo.substring(17);
        } else {
            fixedChannelInfo = channelInfo;
        }

        return parseChannelArray(fixedChannelInfo);
    }

    private static ChannelInfo parseChannelArray(String channelInfoString) {
        String[] splitArray;
        if (channelInfoString == null) {
            splitArray = new String[0];
        } else {
            splitArray = channelInfoString.split(";");
        }

        if (splitArray.length >= 3) {
            String adCode = splitArray[0];
            String cc = splitArray[1];
            String lc = splitArray[2];
            return new ChannelInfo(lc, cc, adCode);
        }

        return null;
    }

    /**
     * Debugging期间, 抛异常提醒开发者
     *
     * Release版不进行任何处理
     */
    private static void checkChannelInfo(ChannelInfo info) {
        if (!SystemInfoUtils.isDebuggable()) return;

        IKLog.d(TAG, String.format("正在检查的渠道信息 info: %s", info == null ? "null" : info.toString()));
        if (!isValidChannelInfo(info)) {
            throw new IllegalArgumentException("Invalid ChannelInfo, check your META-INFO from apk");
        }

    }

    private static boolean isValidChannelInfo(ChannelInfo info) {
        // 1. 渠道信息不能为null
        if (info == null) {
            return false;
        }

        // 2. cc lc adCode不能为空
        return !TextUtils.isEmpty(info.lc) && !TextUtils.isEmpty(info.cc) && !TextUtils.isEmpty(info.adCode);

    }

    @Override
    public String toString() {
        return "ChannelInfo{" +
                "lc='" + lc + '\'' +
                ", cc='" + cc + '\'' +
                ", adCode='" + adCode + '\'' +
                '}';
    }
}
