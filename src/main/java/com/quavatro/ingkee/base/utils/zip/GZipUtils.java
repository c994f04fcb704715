/*
 * Compresses and decompresses data in the gzip format, both as in-memory byte arrays and between
 * files. Each method opens its own streams and closes them in a finally block.
 */
package com.quavatro.ingkee.base.utils.zip;

import com.quavatro.ingkee.base.utils.guava.Preconditions;
import com.quavatro.ingkee.base.utils.io.Files;
import com.quavatro.ingkee.base.utils.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtils {

    /**
     * finish writes the gzip trailer, so it must run before toByteArray or the returned bytes
     * would lack it. The compressed result replaces the body reference and is returned; a null
     * body throws NullPointerException at body.length.
     */
    public static byte[] gzip(byte[] body) throws IOException {
        GZIPOutputStream gos = null;
        ByteArrayOutputStream bao;
        try {
            bao = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(bao);

            gos.write(body, 0, body.length);

            gos.finish();
            gos.flush();
            bao.flush();
            body = bao.toByteArray();
        } finally {
            IOUtils.closeQuietly(gos);
        }
        return body;
    }

    /**
     * The output buffer starts at the compressed size and grows as needed. Input that is not gzip
     * data makes the GZIPInputStream constructor throw an IOException.
     */
    public static byte[] unGzip(byte[] src) throws IOException {
        ByteArrayOutputStream bao = null;
        GZIPInputStream gis = null;
        try {
            gis = new GZIPInputStream(new ByteArrayInputStream(src));
            bao = new ByteArrayOutputStream(src.length);
            Files.copyStream(gis, bao);
            bao.flush();
            return bao.toByteArray();
        } finally {
            IOUtils.closeQuietly(bao);
            IOUtils.closeQuietly(gis);
        }
    }

    /**
     * Decompresses a single gzip file into dest, creating or overwriting it; it does not read zip
     * archives.
     */
    public static void unZipFile(File file, File dest) throws IOException {
        GZIPInputStream uzis = null;
        FileOutputStream fos = null;
        try {
            uzis = new GZIPInputStream(new FileInputStream(file));

            fos = new FileOutputStream(dest);

            Files.copyStream(uzis, fos);
            fos.flush();
        } finally {
            IOUtils.closeQuietly(uzis);
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * The existence check runs before dest is opened, so a missing source fails without creating
     * or truncating dest.
     */
    public static void zipFile(File file, File dest) throws IOException {
        boolean exist = file.exists();

        Preconditions.checkArgument(exist);
        GZIPOutputStream zzos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            zzos = new GZIPOutputStream(new FileOutputStream(dest));
            Files.copyStream(fis, zzos);
            zzos.finish();
            zzos.flush();
        } finally {
            IOUtils.closeQuietly(zzos);
            IOUtils.closeQuietly(fis);
        }
    }
}
