/*
 * Extracts zip archives into a target directory and finds .bundle folders. Both extraction methods
 * walk the entries with a ZipInputStream and reject any entry whose canonical path leaves the
 * target directory. They create parent folders, write each file entry, and extract any nested .zip
 * into a sibling folder named without the extension. zipToFile deletes the source archive after
 * its last entry, while zipToFileNoDelete keeps it. Failures inside the try are printed and become
 * a false return.
 */
package com.quavatro.ingkee.storage.zip;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	// 解压zip文件
	public static boolean zipToFile(String zipPath, String dstDir) throws IOException {
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		// Set to true only after the last entry; a failing nested extraction is not checked and
		// does not change it.
		boolean result = false;

		try {
			fis = new FileInputStream(zipPath);
			zis = new ZipInputStream(fis);

			byte[] buffer = new byte[2048]; // 定义数据缓冲区

			while (true) {
				ZipEntry ze = zis.getNextEntry();
				if (ze != null) {
					// File collapses the doubled separator, so "out" + "//" + "a/b.txt" becomes
					// out/a/b.txt.
					File sampleFile = new File(dstDir + "//" + ze.getName());
					// 防止条目路径跳出目标目录
					if (!isInside(sampleFile, dstDir)) {
						throw new IOException("Entry is outside of the target dir: " + ze.getName());
					}
					// Parent folders are created before writing, so file entries still extract
					// when the archive holds no directory entry for their folder.
					File pathFile = new File(sampleFile.getParentFile().getPath());
					if (ze.isDirectory()) {
						if (!sampleFile.exists())
							sampleFile.mkdirs();
						zis.closeEntry();
					} else {
						if (!pathFile.exists()) {
							pathFile.mkdirs();
						}
						// Closes the previous entry's file before opening the next one.
						if (fos != null) {
							fos.close();
							fos = null;
						}
						fos = new FileOutputStream(sampleFile);
						String filename = sampleFile.getAbsolutePath();
						int len = 0;
						while ((len = zis.read(buffer)) != -1) { //输出文件
							fos.write(buffer, 0, len);
						}
						zis.closeEntry();
						// Example: an entry lib/x.zip written to /d/lib/x.zip is unpacked into
						// /d/lib/x, and the nested call then deletes /d/lib/x.zip.
						if (filename.endsWith(".zip")) {
							//recursively
							zipToFile(filename, filename.substring(0, filename.lastIndexOf(".zip")));
						}
					}
				} else {
					// getNextEntry returned null, so every entry has been read and the source
					// archive is deleted.
					new File(zipPath).delete();
					break;
				}
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				fos.close();
			if (zis != null)
				zis.close();
			if (fis != null)
				fis.close();
		}

		return result;
	}

	/**
	 * Same extraction as zipToFile, but no archive is deleted, and each file is flushed and closed
	 * right after its entry is written.
	 */
	public static boolean zipToFileNoDelete(String zipPath, String dstDir) throws IOException {
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		boolean result = false;

		try {
			fis = new FileInputStream(zipPath);
			zis = new ZipInputStream(fis);

			byte[] buffer = new byte[2048]; // 定义数据缓冲区
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				File sampleFile = new File(dstDir + "//" + ze.getName());
				// 防止条目路径跳出目标目录
				if (!isInside(sampleFile, dstDir)) {
					throw new IOException("Entry is outside of the target dir: " + ze.getName());
				}
				File pathFile = new File(sampleFile.getParentFile().getPath());
				if (ze.isDirectory()) {
					if (!sampleFile.exists())
						sampleFile.mkdirs();
					zis.closeEntry();
				} else {
					if (!pathFile.exists()) {
						pathFile.mkdirs();
					}
					fos = new FileOutputStream(sampleFile);
					String filename = sampleFile.getAbsolutePath();
					int len = 0;
					while ((len = zis.read(buffer)) != -1) { //输出文件
						fos.write(buffer, 0, len);
					}
					zis.closeEntry();
					fos.flush();    //写入文件
					fos.close();
					if (filename.endsWith(".zip")) {
						//recursively
						zipToFileNoDelete(filename, filename.substring(0, filename.lastIndexOf(".zip")));
					}
				}
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				fos.close();
			if (zis != null)
				zis.close();
			if (fis != null)
				fis.close();
		}

		return result;
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links, so an entry named "../x" falls
	 * outside dir. The appended separator stops a sibling such as /data/out2 from passing as
	 * inside /data/out.
	 */
	private static boolean isInside(File file, String dir) throws IOException {
		String filePath = file.getCanonicalPath();
		String dirPath = new File(dir).getCanonicalPath();
		return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
	}

	/**
	 * 取指定文件夹下的文件夹（文件）
	 * 找到以.bundle结尾的文件夹，并取绝对路径
	 */
	public static String getFileName(String path) {

		// Returns null for an empty path or a path that does not exist.
		if (TextUtils.isEmpty(path))
			return null;

		String internalPath = null;
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		// If several children end in .bundle, the last one in listFiles order wins, and listFiles
		// gives no guaranteed order.
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			File tempFile = files[i];
			if (tempFile.isDirectory() && tempFile.getName().endsWith(".bundle")) {
				internalPath = tempFile.getAbsolutePath();
			}
		}

		return internalPath;
	}
}
