/*
 * Packs log files into zip archives on disk with java.util.zip. The asynchronous entry point works
 * out the source and target paths. It then walks the source tree on a new thread and reports the
 * finished archive, or any exception, through a listener. The two synchronous helpers flatten the
 * direct children of one or more directories into a single archive, copying each file in 1024-byte
 * chunks. Each archive is written through one ZipOutputStream; in the recursive walk the caller
 * owns that stream and closes it.
 */
package com.quavatro.ingkee.log.upload.utils;

import android.content.Context;
import android.util.Log;

import com.quavatro.ingkee.base.utils.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class IKLogFileZipper {

    /**
     * Receives either the finished archive or the failure; in zipFile both calls happen on the
     * worker thread, not the caller's.
     */
    public interface ZipFileListener {
        void onZipped(File zipFile);

        void onError(Exception e);
    }

    public static void zipFile(final Context context
            , boolean needBackupLog
            , final String sourceDir
            , final ZipFileListener listener) {
        String targetDir;
        final String sourceDir1;
        // When true, sourceDir is resolved against the app's private data directory and the
        // archive goes there; otherwise sourceDir is used as given and the archive goes under
        // IKStorageUtils' root path. Both branches use the name uploadTemp.zip, so each call
        // overwrites the previous archive.
        if (needBackupLog) {
            sourceDir1 = context.getApplicationInfo().dataDir + File.separator + sourceDir;
            targetDir = context.getApplicationInfo().dataDir + File.separator + "uploadTemp.zip";
        } else {
            sourceDir1 = sourceDir;
            targetDir = IKStorageUtils.getRootPath(context) + File.separator + "uploadTemp.zip";
        }
        Log.e("IKLog", "sourceDir " + sourceDir1);
        final String finalTargetDir = targetDir;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ZipOutputStream os = null;
                try {
                    os = new ZipOutputStream(new FileOutputStream(finalTargetDir));
                    zipFolderRecursively(sourceDir1, os);
                    // Closing before onZipped writes the central directory, so the listener gets a
                    // complete archive; the close in finally then runs on an already closed stream
                    // and is quiet.
                    os.close();
                    Log.e("IKLog", "targetDir " + finalTargetDir);
                    listener.onZipped(new File(finalTargetDir));
                } catch (Exception e) {
                    // Any exception from opening, walking or closing lands here; the listener must
                    // be non-null, since unlike zipFileList it is not checked.
                    listener.onError(e);
                } finally {
                    IOUtils.closeQuietly(os);
                }
            }
        });
        t.start();
    }

    /**
     * Entries are named by bare file name, so files with the same name in two directories give a
     * duplicate entry, which ZipOutputStream rejects with a ZipException that reaches onError.
     */
    public static void zipFileList(ArrayList<String> dirList, String destDir, ZipFileListener listener) {
        if (dirList == null) {
            if (listener != null) {
                listener.onError(new Exception("dirList == null"));
            }
            return;
        }

        ZipOutputStream os = null;
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(destDir);
            os = new ZipOutputStream(fOut);
            File[] tempFileList = null;

            for (String dir : dirList) {
                File f3 = new File(dir);
                // Paths that are missing or are plain files are skipped without any callback.
                if (f3.exists() && f3.isDirectory()) {
                    tempFileList = f3.listFiles();
                    if (tempFileList == null) continue;
                    for (int i = 0; i < tempFileList.length; i++) {
                        byte[] bb = new byte[1024];
                        FileInputStream in = new FileInputStream(tempFileList[i]);
                        Log.e("Uploader", "add file " + tempFileList[i].getAbsolutePath());
                        os.putNextEntry(new ZipEntry(tempFileList[i].getName()));
                        int length;
                        while ((length = in.read(bb)) > 0) {
                            os.write(bb, 0, length);
                        }
                        os.closeEntry();
                        in.close();
                    }
                }
            }
            // finish writes the central directory before onZipped is called; both streams are
            // still closed in finally.
            os.finish();
            os.flush();
            if (listener != null) {
                listener.onZipped(new File(destDir));
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(e);
            }
        } finally {
            IOUtils.closeQuietly(fOut);
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Same flat naming as zipFileList for a single directory, but it runs synchronously and
     * IOExceptions go to the caller instead of a listener.
     */
    public static void zipFolder(String folderDir, String destDir) throws IOException {
        ZipOutputStream os = null;
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(destDir);
            os = new ZipOutputStream(fOut);
            File f3 = new File(folderDir);
            File[] tempFileList = f3.listFiles();

            for (int i = 0; i < tempFileList.length; i++) {
                byte[] bb = new byte[1024];
                FileInputStream in = new FileInputStream(tempFileList[i]);
                os.putNextEntry(new ZipEntry(tempFileList[i].getName()));
                int length;
                while ((length = in.read(bb)) > 0) {
                    os.write(bb, 0, length);
                }
                os.closeEntry();
                in.close();
            }

            os.finish();
            os.flush();
        } finally {
            IOUtils.closeQuietly(fOut);
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Depth-first: each file becomes an entry named by its path as built from srcFolder, e.g.
     * srcFolder "/data/logs" gives "/data/logs/a.txt", and subdirectories recurse into the same
     * stream. Directories get no entry of their own. Each putNextEntry closes the previous entry,
     * and the last entry is closed when the caller closes the stream.
     */
    public static void zipFolderRecursively(String srcFolder, ZipOutputStream zip) throws IOException {
        File folder = new File(srcFolder);
        String[] dirList = folder.list();
        byte[] buffer = new byte[2156];
        int read;

        for (int i = 0; i < dirList.length; i++) {
            File f = new File(folder, dirList[i]);
            if (!f.isDirectory()) {
                FileInputStream in = new FileInputStream(f);
                zip.putNextEntry(new ZipEntry(f.getPath()));

                // Only -1 marks end of stream, so a zero-byte read just loops again.
                while ((read = in.read(buffer)) != -1)
                    zip.write(buffer, 0, read);

                in.close();
            } else {
                zipFolderRecursively(f.getPath(), zip);
            }
        }
    }
}
