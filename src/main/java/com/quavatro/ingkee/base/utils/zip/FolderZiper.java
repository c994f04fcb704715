/*
 * Packs files from a folder into a zip archive, either flat into a new archive file or recursively
 * into a ZipOutputStream the caller supplies.
 */
package com.quavatro.ingkee.base.utils.zip;

import com.quavatro.ingkee.base.utils.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FolderZiper {

    /**
     * Creates or overwrites destZipFile and copies each child in 1 KB chunks as its own entry.
     */
    public static void zipFolder(String srcFolder, String destZipFile) throws IOException {
        ZipOutputStream zip = null;
        FileOutputStream fileWriter = null;
        try {
            fileWriter = new FileOutputStream(destZipFile);
            zip = new ZipOutputStream(fileWriter);

            // only the direct children of the folder are added, by their plain names
            File[] files = new File(srcFolder).listFiles();
            for (int i = 0; i < files.length; i++) {
                byte[] buf = new byte[1024];
                FileInputStream in = new FileInputStream(files[i]);
                zip.putNextEntry(new ZipEntry(files[i].getName()));
                int len;
                while ((len = in.read(buf)) > 0) {
                    zip.write(buf, 0, len);
                }
                zip.closeEntry();
                in.close();
            }

            // finish and flush run inside the try so the archive's closing directory is written
            // while the file stream is still open.
            zip.finish();
            zip.flush();
        } finally {
            IOUtils.closeQuietly(fileWriter);
            IOUtils.closeQuietly(zip);
        }
    }

    /**
     * Descends into subdirectories and adds every regular file under its path as built from
     * rootFolder, so entry names carry that prefix. putNextEntry closes the previous entry, but
     * this method neither finishes nor closes zos, so the caller must finish it to complete the
     * last entry and the archive.
     */
    public static void zipFolderRecursively(String rootFolder, ZipOutputStream zos) throws IOException {

        File file = new File(rootFolder);
        String files[] = file.list();
        byte buffer[] = new byte[2156];
        for (int i = 0; i < files.length; i++) {
            File f = new File(file, files[i]);
            if (f.isDirectory()) {
                zipFolderRecursively(f.getPath(), zos);
                continue;
            }
            FileInputStream fis = new FileInputStream(f);
            ZipEntry entry = new ZipEntry(f.getPath());
            zos.putNextEntry(entry);
            int read;
            while ((read = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, read);
            }
            fis.close();
        }
    }
}
