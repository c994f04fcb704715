/*
 * Deletes, measures and probes files on disk. delFolder and delAllFile call each other to empty
 * and then remove nested directories, and removeFileOrDir wraps delAllFile with an existence
 * check. getFileSizes adds up getFileSize results across a tree, and isSoFileExist searches the
 * app's native library directory for a library file.
 */
package com.quavatro.ingkee.logger.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

public class IKLogFileUtils {
    //删除文件夹
	public static void delFolder(String filePath) {
		// Any exception is caught and printed, so the caller gets no signal that a deletion failed
		// part way.
		try {
			delAllFile(filePath); //删除完里面所有内容
			String filePath1 = filePath.toString();
			java.io.File myFilePath = new java.io.File(filePath1);
			myFilePath.delete(); //删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    //删除文件夹中所有文件
	public static  void delAllFile(String path) {
		File file = new File(path);
		// A path to a plain file is deleted directly and nothing else is done.
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			String[] tempList = file.list();
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
				// The child path is joined with a separator only when path lacks a trailing one,
				// so "dir/" and "dir" both yield "dir/name".
				if (path.endsWith(File.separator)) {
					temp = new File(path + tempList[i]);
				} else {
					temp = new File(path + File.separator + tempList[i]);
				}
				if (temp.isFile()) {
					temp.delete();
				}
				if (temp.isDirectory()) {
					// delAllFile empties the subdirectory, and delFolder then removes it once it
					// is empty.
					delAllFile(path + "/" + tempList[i]);
					delFolder(path + "/" + tempList[i]);
				}
			}
		}
	}

	/**
	 * 获取指定文件大小
	 */

	public static  long getFileSize(File file) {

		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// The size is the stream's available() count; if opening or reading fails, size
				// stays 0.
				size = fis.available();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				// A missing file is created empty as a side effect, and 0 is returned.
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	/**
	 * 获取指定文件夹大小
	 */
	public static  long getFileSizes(File f) {

		long size = 0;
		File flist[] = f.listFiles();
		// listFiles returns null for a path that is not a readable directory, so such input
		// reports size 0.
		if(flist == null){
		    return 0;
        }
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

    public static boolean isSoFileExist(Context context, String fileName){
        // Turns a bare name into the platform file name; on Android, "foo" becomes "libfoo.so".
        fileName = System.mapLibraryName(fileName);
        File dir = new File(context.getApplicationInfo().nativeLibraryDir);
        File[] files = dir.listFiles();
        if(files == null){
            return false;
        }else {
            boolean isExit = false;
            for (File file : files) {
                if(file.getName().equals(fileName)){
                    isExit = true;
                }
            }
            return isExit;
        }
    }

    public static void removeFileOrDir(String path) {
		// Missing paths are skipped. For a directory, delAllFile removes its contents but leaves
		// the directory itself in place.
		if(!new File(path).exists()) return;
        delAllFile(path);
    }

}
