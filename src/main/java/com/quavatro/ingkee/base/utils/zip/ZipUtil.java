/*
 * Extracts zip archives into a target folder, creating directories as needed, and unpacks any
 * extracted .zip file into a sibling folder named after it. It also finds a .bundle directory
 * inside a folder. Each entry path goes through entryFile, which refuses names that resolve
 * outside the target. zipToFile deletes the source archive after a complete pass, while
 * zipToFileNoDelete keeps it; both report failure as false instead of throwing, except for errors
 * while closing streams.
 */
package com.quavatro.ingkee.base.utils.zip;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压读取.zip文件
 */
public class ZipUtil {

    /**
     * Resolves the entry against destPath by canonical paths and throws if it leaves that folder.
     * With destPath /data/out, entry ../x resolves to /data/x and is rejected. Comparing against
     * the prefix with a trailing separator also rejects /data/outside/x, which a plain startsWith
     * on /data/out would accept. The non-canonical File is returned for writing.
     */
    private static File entryFile(String destPath, String entryName) throws IOException {
        File base = new File(destPath + "//").getCanonicalFile();
        File file = new File(destPath + "//" + entryName);
        String canonical = file.getCanonicalPath();
        String basePath = base.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!canonical.equals(basePath) && !canonical.startsWith(prefix)) {
            throw new IOException("Zip entry outside target folder: " + entryName);
        }
        return file;
    }

    /**
     * Returns the absolute path of a subdirectory whose name ends in .bundle, or null for an empty
     * path, a missing path or no match. If several match, the last one in listFiles order wins,
     * and that order is not guaranteed.
     */
    public static  String getFileName(String pathPrefix) {
        if (TextUtils.isEmpty(pathPrefix)) {
            return null;
        }

        String name = null;
        File file = new File(pathPrefix);
        if (!file.exists()) {
            return null;
        }

        File[] array = file.listFiles();
        for (int i = 0; i < array.length; i++) {
            File f = array[i];
            if (f.isDirectory()) {
                if (f.getName().endsWith(".bundle")) {
                    name = f.getAbsolutePath();
                }
            }
        }
        return name;
    }

    /**
     * 解压zip文件
     *
     * @param zipfilename   zip文件路径
     * @param unziptofolder 解压路径文件夹
     */
    public static boolean zipToFile(String zipfilename, String unziptofolder) throws IOException {
        // Returns true only when every entry was written without an exception. Any exception in
        // the loop, such as a rejected entry name, is printed and gives false, and entries already
        // written stay on disk.
        boolean flag = false;
        String sDestPath = unziptofolder;
        FileInputStream fi = null;
        ZipInputStream zi = null;
        FileOutputStream fot = null;
        try {
            fi = new FileInputStream(zipfilename);
            zi = new ZipInputStream(fi);
            ZipEntry ze = null;

            byte[] buf = new byte[2048];
            while ((ze = zi.getNextEntry()) != null) {
                File file = entryFile(sDestPath, ze.getName());
                File parent = new File(file.getParentFile().getPath());
                // 如果是目录就要创建相应的目录
                if (ze.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    zi.closeEntry();
                    continue;
                }
                // 父目录不存在也要创建
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                // 关闭前一个FileOutputStream对象
                if (fot != null) {
                    fot.close();
                    fot = null;
                }
                // The stream opened here stays open until the next file entry or the finally
                // block.
                fot = new FileOutputStream(file);
                String zipPathDestNext = file.getAbsolutePath();
                int realLength;
                while ((realLength = zi.read(buf)) != -1) {
                    fot.write(buf, 0, realLength);
                }
                zi.closeEntry();

                // An extracted .zip is unpacked into a folder named after it without the
                // extension, for example out/a/b.zip into out/a/b. The recursive call deletes that
                // inner archive on success, and its result does not affect flag.
                if (zipPathDestNext.endsWith(".zip")) {
                    zipToFile(zipPathDestNext, zipPathDestNext.substring(0, zipPathDestNext.lastIndexOf(".zip")));
                }
            }
            // Reached only after all entries have been extracted, so the source archive is removed
            // only after a full pass.
            File file = new File(zipfilename);
            file.delete();

            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            if (fot != null) {
                fot.close();
            }
            if (zi != null) {
                zi.close();
            }
            if (fi != null) {
                fi.close();
            }
        }
        return flag;
    }

    /**
     * Same extraction as zipToFile, but the source archive is kept, and each output file is
     * flushed and closed right after it is written, before any nested extraction.
     */
    public static boolean zipToFileNoDelete(String zipfilename, String unziptofolder)
            throws IOException {
        boolean flag = false;
        String sDestPath = unziptofolder;
        FileInputStream fi = null;
        ZipInputStream zi = null;
        FileOutputStream fot = null;
        try {
            fi = new FileInputStream(zipfilename);
            zi = new ZipInputStream(fi);
            ZipEntry ze = null;

            byte[] buf = new byte[2048];
            while ((ze = zi.getNextEntry()) != null) {
                File file = entryFile(sDestPath, ze.getName());
                File parent = new File(file.getParentFile().getPath());
                // 如果是目录就要创建相应的目录
                if (ze.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    zi.closeEntry();
                    continue;
                }
                // 父目录不存在也要创建
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                fot = new FileOutputStream(file);
                String zipPathDestNext = file.getAbsolutePath();
                int realLength;
                while ((realLength = zi.read(buf)) != -1) {
                    fot.write(buf, 0, realLength);
                }
                zi.closeEntry();
                fot.flush();
                fot.close();
                // Nested archives are extracted the same way and are also kept.
                if (zipPathDestNext.endsWith(".zip")) {
                    zipToFileNoDelete(zipPathDestNext, zipPathDestNext.substring(0, zipPathDestNext.lastIndexOf(".zip")));
                }
            }

            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            // Closing the last stream again after it was closed above is harmless for
            // FileOutputStream; this close still matters when an exception left a stream open.
            if (fot != null) {
                fot.close();
            }
            if (zi != null) {
                zi.close();
            }
            if (fi != null) {
                fi.close();
            }
        }
        return flag;
    }
}
