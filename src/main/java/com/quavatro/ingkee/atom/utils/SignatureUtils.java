package com.quavatro.ingkee.atom.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 定位APK的签名块(APK Signing Block): ZIP的中央目录结束记录(EOCD) -> 中央目录起始偏移 -> 其前的签名块
 */
public class SignatureUtils {

    private static final int EOCD_SIG = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_CD_OFFSET_OFFSET = 16;
    private static final int MAX_COMMENT_SIZE = 0xffff;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;
    private static final int APK_SIG_BLOCK_MIN_SIZE = 32;

    public static class SignatureNotFoundException extends Exception {
        public SignatureNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * @return EOCD记录(小端序)和它在文件中的偏移
     */
    public static Pair<ByteBuffer, Long> getEocd(RandomAccessFile apk) throws IOException, SignatureNotFoundException {
        long fileSize = apk.length();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new SignatureNotFoundException("APK too small for ZIP End of Central Directory (EOCD) record");
        }
        int maxSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        long bufOffset = fileSize - maxSize;
        ByteBuffer buf = ByteBuffer.allocate(maxSize).order(ByteOrder.LITTLE_ENDIAN);
        apk.seek(bufOffset);
        apk.readFully(buf.array());
        for (int pos = maxSize - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (buf.getInt(pos) != EOCD_SIG) {
                continue;
            }
            int commentLength = buf.getShort(pos + EOCD_MIN_SIZE - 2) & 0xffff;
            if (pos + EOCD_MIN_SIZE + commentLength == maxSize) {
                ByteBuffer eocd = sliceFromTo(buf, pos, maxSize);
                return Pair.of(eocd, bufOffset + pos);
            }
        }
        throw new SignatureNotFoundException("Not an APK file: ZIP End of Central Directory record not found");
    }

    public static long getCentralDirOffset(ByteBuffer eocd, long eocdOffset) throws SignatureNotFoundException {
        checkByteOrderLittleEndian(eocd);
        long cdOffset = eocd.getInt(eocd.position() + EOCD_CD_OFFSET_OFFSET) & 0xffffffffL;
        if (cdOffset >= eocdOffset) {
            throw new SignatureNotFoundException("ZIP Central Directory offset out of range: " + cdOffset
                    + ". ZIP End of Central Directory offset: " + eocdOffset);
        }
        return cdOffset;
    }

    /**
     * @return 签名块(含首尾的大小字段与magic, 小端序)和它在文件中的偏移
     */
    public static Pair<ByteBuffer, Long> findApkSigningBlock(RandomAccessFile apk, long centralDirOffset)
            throws IOException, SignatureNotFoundException {
        if (centralDirOffset < APK_SIG_BLOCK_MIN_SIZE) {
            throw new SignatureNotFoundException("APK too small for APK Signing Block. ZIP Central Directory offset: "
                    + centralDirOffset);
        }
        ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        apk.seek(centralDirOffset - footer.capacity());
        apk.readFully(footer.array());
        if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
            throw new SignatureNotFoundException("No APK Signing Block before ZIP Central Directory");
        }
        long sizeInFooter = footer.getLong(0);
        if (sizeInFooter < footer.capacity() || sizeInFooter > Integer.MAX_VALUE - 8) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + sizeInFooter);
        }
        int totalSize = (int) (sizeInFooter + 8);
        long blockOffset = centralDirOffset - totalSize;
        if (blockOffset < 0) {
            throw new SignatureNotFoundException("APK Signing Block offset out of range: " + blockOffset);
        }
        ByteBuffer block = ByteBuffer.allocate(totalSize).order(ByteOrder.LITTLE_ENDIAN);
        apk.seek(blockOffset);
        apk.readFully(block.array());
        long sizeInHeader = block.getLong(0);
        if (sizeInHeader != sizeInFooter) {
            throw new SignatureNotFoundException("APK Signing Block sizes in header and footer do not match: "
                    + sizeInHeader + " vs " + sizeInFooter);
        }
        return Pair.of(block, blockOffset);
    }

    public static void checkByteOrderLittleEndian(ByteBuffer buffer) {
        if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    /**
     * @return [start, end) 之间的内容, 与原buffer共享数据, 字节序不变
     */
    public static ByteBuffer sliceFromTo(ByteBuffer source, int start, int end) {
        if (start < 0 || end < start || end > source.capacity()) {
            throw new IllegalArgumentException("start: " + start + ", end: " + end + ", capacity: " + source.capacity());
        }
        int originalLimit = source.limit();
        int originalPosition = source.position();
        try {
            source.position(0);
            source.limit(end);
            source.position(start);
            ByteBuffer result = source.slice();
            result.order(source.order());
            return result;
        } finally {
            source.position(0);
            source.limit(originalLimit);
            source.position(originalPosition);
        }
    }

    /**
     * 从当前位置取size个字节(共享数据), 并将原buffer的位置后移
     */
    public static ByteBuffer getByteBuffer(ByteBuffer source, int size) throws BufferUnderflowException {
        if (size < 0) {
            throw new IllegalArgumentException("size: " + size);
        }
        int originalLimit = source.limit();
        int position = source.position();
        int limit = position + size;
        if (limit < position || limit > originalLimit) {
            throw new BufferUnderflowException();
        }
        source.limit(limit);
        try {
            ByteBuffer result = source.slice();
            result.order(source.order());
            source.position(limit);
            return result;
        } finally {
            source.limit(originalLimit);
        }
    }
}
