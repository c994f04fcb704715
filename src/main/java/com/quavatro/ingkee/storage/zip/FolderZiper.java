/*
 * Writes the files of a folder into zip archives. zipFolder creates a new archive at destFilePath
 * with one flat entry per direct child, named by file name only. zipFolderRecursively adds entries
 * to a stream the caller owns, descending into subfolders and naming each entry by its path.
 */
package com.quavatro.ingkee.storage.zip;

import com.quavatro.ingkee.base.utils.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FolderZiper {

	public static void zipFolder(String srcFilePath, String destFilePath) throws IOException {
		FileOutputStream fileOutputStream = null;
		ZipOutputStream zipOutputStream = null;

		try {
			fileOutputStream = new FileOutputStream(destFilePath);
			zipOutputStream = new ZipOutputStream(fileOutputStream);

			File sourceFile = new File(srcFilePath);
			// listFiles returns null when srcFilePath is not a readable directory, and the loop
			// below then throws NullPointerException.
			File[] files = sourceFile.listFiles();

			FileInputStream fileInputStream;

			for (int i = 0; i < files.length; ++i) {
				byte[] buffer = new byte[1024];
				fileInputStream = new FileInputStream(files[i]);
				zipOutputStream.putNextEntry(new ZipEntry(files[i].getName()));

				int length;
				// read returns -1 at end of stream, which also fails the > 0 test and ends the
				// copy.
				while ((length = fileInputStream.read(buffer)) > 0) {
					zipOutputStream.write(buffer, 0, length);
				}

				zipOutputStream.closeEntry();
				fileInputStream.close();
			}

			// finish writes the zip central directory, so the archive is complete before either
			// stream is closed.
			zipOutputStream.finish();
			zipOutputStream.flush();

		} finally {
			IOUtils.closeQuietly(fileOutputStream);
			IOUtils.closeQuietly(zipOutputStream);
		}
	}

	/**
	 * The caller opens the stream and later finishes and closes it; this method does neither.
	 * putNextEntry closes the previous entry, so no closeEntry call is needed between files.
	 */
	public static void zipFolderRecursively(String srcFilePath, ZipOutputStream destFilePath) throws IOException {
		FileInputStream fileInputStream = null;

		File sourceFile = new File(srcFilePath);
		String[] files = sourceFile.list();

		File temp = null;
		int bufferSize = 2156;
		byte[] buffer = new byte[bufferSize];
		int length = 0;

		for (int i = 0; i < files.length; ++i) {
			temp = new File(sourceFile, files[i]);
			if (!temp.isDirectory()) {
				fileInputStream = new FileInputStream(temp);
				// The entry name is built from srcFilePath, so a source "logs" gives entries like
				// "logs/a.txt", while an absolute source puts absolute paths into the archive.
				destFilePath.putNextEntry(new ZipEntry(temp.getPath()));
				while ((length = fileInputStream.read(buffer)) != -1) {
					destFilePath.write(buffer, 0, length);
				}
				fileInputStream.close();
			} else {
				// Subfolders add no entry of their own; only the files inside them appear, under
				// their nested path.
				zipFolderRecursively(temp.getPath(), destFilePath);
			}
		}
	}
}
