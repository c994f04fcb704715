package com.quavatro.ingkee.atom.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ZIP格式的辅助判断
 */
public class ZipUtils {

    private static final int ZIP64_EOCD_LOCATOR_SIG = 0x07064b50;
    private static final int ZIP64_EOCD_LOCATOR_SIZE = 20;

    /**
     * @return EOCD记录之前是否有ZIP64的EOCD定位记录
     */
    public static boolean isZip64EndOfCentralDirectoryLocatorPresent(RandomAccessFile zip, long eocdOffset)
            throws IOException {
        long locatorPosition = eocdOffset - ZIP64_EOCD_LOCATOR_SIZE;
        if (locatorPosition < 0) {
            return false;
        }
        ByteBuffer sig = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        zip.seek(locatorPosition);
        zip.readFully(sig.array());
        return sig.getInt(0) == ZIP64_EOCD_LOCATOR_SIG;
    }
}
