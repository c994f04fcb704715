/*
 * Gathers every file under a set of log directories, packs them into one timestamped ZIP archive
 * under the storage root, and uploads it in two network steps. upload() starts a background thread
 * that runs zipLogs. zipLogs flushes the logger, walks each directory recursively and has
 * appendToZip write the archive. On success the archive is handed to uploadLogs, which computes
 * the MD5 digest and its Base64 form, POSTs a file description to the token URL for an upload URL
 * and headers, then PUTs the archive there. Every listener callback is posted through mHandler to
 * the main looper, and the archive is deleted after a token request failure or once the PUT
 * finishes or fails.
 */
package com.quavatro.ingkee.log.upload.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlModel;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlParamEntity;
import com.quavatro.ingkee.log.upload.model.TrackLogResult;
import com.quavatro.ingkee.file.upload.model.UploadFileModel;
import com.quavatro.ingkee.file.upload.model.UploadUrlResultEntity;
import com.quavatro.ingkee.log.upload.utils.IKLogMd5Utils;
import com.quavatro.ingkee.log.upload.utils.IKStorageUtils;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责压缩和上传有效路径所在的日志内容
 */

public class LogUploader {

    /**
     * 上传日志监听器
     */
    public LogUploadListener mLogUploadListener;

    /**
     * 主线程Handler，用于回调监听器
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 有效日志路径集
     */
    public CopyOnWriteArraySet<String> mPaths;

    /**
     * Uploader配置信息
     */
    public LogUploadConfig mConfig;

    /**
     * 日志压缩为ZIP包时进行监听的接口
     */
    public interface ZipFileListener {
        /**
         * Receives the archive only after every entry is written and the stream is finished and
         * closed, so the file is complete when it arrives.
         */
        void onZipped(File file);

        /**
         * Receives the IOException that stopped zipping; onZipped is not called in that case.
         */
        void onError(Exception e);
    }

    /**
     * 构造函数
     *
     * @param config   配置信息
     * @param paths    上传的日志路径
     * @param listener 上传日志监听器
     */
    public LogUploader(LogUploadConfig config, CopyOnWriteArraySet<String> paths, LogUploadListener listener) {
        // Keeps the caller's set itself rather than a copy, so paths added before the worker
        // thread runs zipLogs are still included.
        mConfig = config;
        mPaths = paths;
        mLogUploadListener = listener;
    }

    /**
     * 复制文件流
     *
     * @param input  输入流
     * @param output 输出流
     * @throws IOException IO异常
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Writes only bytesRead bytes each pass, so a short final chunk is not padded. The loop
        // ends when read returns -1. Neither stream is closed here; the caller owns both.
        byte[] buffer = new byte[2048];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * 删除文件
     *
     * @param file 要删除的文件
     */
    public static void delete(File file) {
        // A failed delete is only logged as a warning and any exception is swallowed, so the
        // network callbacks that call this never throw from cleanup.
        try {
            if (!file.delete()) {
                Log.w("Uploader", "delete file failed, file = " + file);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 对文件进行MD5和Base64编码
     *
     * @param model 文件描述Model
     * @param file  待编码文件
     */
    private void generateMd5AndBase64(UploadFileModel model, File file) {
        // 生成MD5
        byte[] digestBytes = IKLogMd5Utils.getMd5Digest(file);
        // When no digest is produced, realMd5 and base64 stay unset, and the md5 field of the
        // request JSON carries whatever the model held before. Flag 2 is Base64.NO_WRAP, so no
        // line terminator is added; a 16-byte MD5 digest encodes to 24 characters ending in "==".
        if (digestBytes != null) {
            model.realMd5 = IKLogMd5Utils.encodeToString(digestBytes);

            //生成base64
            String base64;
            try {
                base64 = Base64.encodeToString(digestBytes, 2);
            } catch (Throwable e) {
                e.printStackTrace();
                // Falls back to an empty string so that base64 is always assigned once a digest
                // exists.
                base64 = "";
            }
            model.base64 = base64;
        }
    }

    /**
     * 将路径下的所有文件查找出来
     *
     * @param path  路径信息
     * @param files 结果集
     * @return 结果集，路径无效时返回null
     */
    private ArrayList<File> getFileList(String path, ArrayList<File> files) {
        // Returns null for an empty path, a missing path or a plain file; callers treat null as
        // "nothing collected" rather than as an error.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File dir = new File(path);
        // 路径不存在
        if (!dir.exists()) {
            IKLog.e("IKLogUploadManager", "Find a non-existent path!!!  path info: " + path);
            return null;
        }
        // 不是目录
        if (!dir.isDirectory()) {
            IKLog.e("IKLogUploadManager", "Find a path which is not dir!!!  path info: " + path);
            return null;
        }
        // 清空列表
        files.clear();
        // 列出目录下的所有文件和子目录
        File[] tempList = dir.listFiles();
        // listFiles returns null when the directory cannot be read, which is treated like an empty
        // directory.
        if (tempList != null) {
            for (File value : tempList) {
                if (value.isDirectory()) {
                    // 子目录单独收集，避免清空已收集的文件
                    ArrayList<File> subFiles = getFileList(value.getAbsolutePath(), new ArrayList<File>());
                    if (subFiles != null) {
                        files.addAll(subFiles);
                    }
                } else if (value.isFile()) {
                    files.add(value);
                }
            }
        }
        // Returns the same list object that was passed in, so its contents are replaced by the
        // next call that reuses it.
        return files;
    }

    /**
     * 根据待上传文件信息生成Json 请求结构体
     *
     * @param list 文件信息集合
     * @return Json请求结构体
     */
    private JSONArray getUploadRequestJson(List<UploadFileModel> list) {
        // Returns null for a null or empty list; uploadLogs always passes exactly one model, so
        // toString() is not reached on null there. A model whose put throws JSONException is left
        // out of the array.
        JSONArray array = null;
        if (list != null && list.size() > 0) {
            array = new JSONArray();
            for (UploadFileModel model : list) {
                JSONObject object = new JSONObject();
                try {
                    // 文件类型目前为"log"
                    object.put("type", model.type);
                    // 文件大小，字节单位
                    object.put("length", model.length);
                    // 文件MD5的Base64编码
                    object.put("md5", model.base64);
                    // 上传任务
                    object.put("task", model.task);
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * 上传指定文件
     *
     * @param file 待上传文件
     */
    private void uploadLogs(final File file) {
        // 构建请求model
        final ReqUploadUrlModel reqUploadUrlModel = new ReqUploadUrlModel();
        // 创建待上传文件描述Model
        final UploadFileModel model = new UploadFileModel();
        // 文件路径
        model.filePath = file.getAbsolutePath();
        // 文件类型
        model.type = "log";
        // 文件大小
        model.length = file.length();
        // 上传任务名：业务名/时间戳
        model.task = mConfig.getBizName() + "/" + System.currentTimeMillis();
        // 文件对应的UID
        reqUploadUrlModel.uid = AtomManager.getInstance().getAtomModel().getUid();
        // MD5和Base64编码
        generateMd5AndBase64(model, file);
        // 设置待上传文件列表，本次只上传包含所有日志的一个压缩包
        ArrayList<UploadFileModel> uploadFileModels = new ArrayList<>();
        // Exactly one model is sent, so the token response is expected to describe this archive as
        // entry 0.
        uploadFileModels.add(model);
        // 设置请求model的文件列表
        reqUploadUrlModel.entityList = uploadFileModels;
        // The JSON array is serialized and parsed back into ReqUploadUrlParamEntity objects, which
        // carries the type, length, md5 and task values over to the request body's resource list.
        HashMap<String, Object> params = new HashMap<>();
        // resource字段
        params.put("resource",
                Jsons.parseJson2List(getUploadRequestJson(reqUploadUrlModel.entityList).toString(), ReqUploadUrlParamEntity.class));

        // 创建请求上传url的基本请求类
        BaseRequest request = new BaseRequest();
        // 设置请求上传url的地址
        request.reqUrl = Trackers.getInstance().makeUrl(mConfig.getTokenUrl(), AtomManager.getInstance().getAtomModel().toNewMap());
        // 设置请求类型
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        // 设置请求参数构建方式
        request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
        // 设置请求的body
        request.reqBody = params;
        // 获取上传url的响应基本类
        BaseResponse response = new BaseResponse<>(UploadUrlResultEntity.class);
        // The listener may be null, so every callback checks it. Each call to it is posted to
        // mHandler so that it runs on the main looper whatever thread delivers the network result.
        IKNetworkManager.getInstance().postAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<UploadUrlResultEntity>() {
            @Override
            public void onFailure(int error) {
                // The local archive is removed before ERROR_TOKEN is reported. The network error
                // code is not passed on to the listener.
                delete(file);
                if (mLogUploadListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLogUploadListener.onFailure(UploadErrorCode.ERROR_TOKEN, "Get Token Failed");
                        }
                    });
                }
            }

            @Override
            public void onSuccess(UploadUrlResultEntity model) {
                // A null result, an empty or null response list, a null first entry or missing
                // headers all count as a failed token request, because the PUT needs both the URL
                // and the headers of entry 0.
                if (model == null || model.response == null || model.response.size() == 0 || model.response.get(0) == null || model.response.get(0).headers == null) {
                    if (mLogUploadListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mLogUploadListener.onFailure(UploadErrorCode.ERROR_TOKEN, "Get Token Failed");
                            }
                        });
                    }
                    return;
                }
                // 获取上传url响应成功后，获取对应响应的上传文件进行进一步的操作
                final UploadFileModel uploadFileModel = reqUploadUrlModel.entityList.get(0);
                // 设置uploadFileModel的uploadUrlEntity
                uploadFileModel.uploadUrlEntity = model.response.get(0);
                uploadFileModel.uploadState = 0;

                // 先复制一份原始headers
                Map<String, List<String>> originParams = new LinkedHashMap<>(uploadFileModel.uploadUrlEntity.headers);

                // 需要过滤的puturl的headers
                LinkedHashMap<String, String> filteredParams = new LinkedHashMap<>();

                // 每个header只取第一个值
                Set<String> keys = originParams.keySet();
                // Only the first value of each header is kept, so ["application/zip", "x"] becomes
                // "application/zip". Keys whose list or first value is null are dropped, which
                // also leaves contentType null when Content-Type is absent.
                for (String key : keys) {
                    List<String> values = originParams.get(key);
                    if (values != null && values.get(0) != null) {
                        filteredParams.put(key, values.get(0));
                    }
                }

                // 从资源获取上传url的响应类型创建单文件上传使用的类
                UploadRequest req = new UploadRequest();
                // 待上传文件路径
                req.filePath = uploadFileModel.filePath;
                // 上传文件利用的网络请求地址
                req.reqUrl = uploadFileModel.uploadUrlEntity.url;
                // put类型的请求
                req.reqType = IKNetworkManager.REQ_TYPE.PUT;
                // 上传文件的类型
                req.contentType = filteredParams.get("Content-Type");
                // 利用put请求进行文件的上传
                IKNetworkManager.getInstance().putAsyncHttp(req, filteredParams, new ProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    // Only totalSize and currSize reach the listener; done and speed are dropped.
                    // Each progress event posts its own runnable to the main looper.
                    @Override
                    public void onProgress(final long totalSize, final long currSize, final boolean done, final int speed) {
                        // 通知进度
                        if (mLogUploadListener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLogUploadListener.onProgress(totalSize, currSize);
                                }
                            });
                        }
                    }

                    // The archive is deleted before success is reported. The listener receives
                    // effect_url rather than the PUT url.
                    @Override
                    public void onFinished() {
                        // 删除对应文件
                        delete(file);
                        if (uploadFileModel != null && uploadFileModel.uploadUrlEntity != null) {
                            // 上传成功的回调
                            if (mLogUploadListener != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLogUploadListener.onSuccess(uploadFileModel.uploadUrlEntity.effect_url);
                                    }
                                });
                            }
                            // 统计记录
                            TrackLogResult trackLogResult = new TrackLogResult();
                            // The same effect_url is sent as an "app_log_result" tracking event in
                            // the "basic" group, apart from the listener callback.
                            trackLogResult.url = uploadFileModel.uploadUrlEntity.effect_url;
                            Trackers.getInstance().sendTrackData(trackLogResult, "app_log_result", "basic");
                        } else {
                            if (mLogUploadListener != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLogUploadListener.onFailure(UploadErrorCode.ERROR_UPLOAD, "UploadFileModel is Empty");

                                    }
                                });
                            }
                        }
                    }

                    // errorCode and errorInfo are not forwarded; the listener always receives
                    // ERROR_UPLOAD with a fixed message.
                    @Override
                    public void onFailure(int errorCode, String errorInfo) {
                        // 删除对应文件
                        delete(file);
                        // 通知上传失败
                        if (mLogUploadListener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLogUploadListener.onFailure(UploadErrorCode.ERROR_UPLOAD, "Upload Error");
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * 将有效路径集合下的日志内容压缩到指定文件
     *
     * @param keys 日志文件
     */
    private void zipLogs(CopyOnWriteArraySet<String> keys) {

        // Flushes buffered log output to disk first, so the files listed below include the latest
        // entries. This runs on the LogUploadTask thread.
        IKLog.flush();

        // onStart is posted before the path checks, so a listener sees onStart even when the run
        // then fails with ERROR_NO_LOG_PATH or ERROR_LOG_PATH_EMPTY.
        if (mLogUploadListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogUploadListener.onStart();
                }
            });
        }
        // A null or empty path set skips zipping and reports ERROR_NO_LOG_PATH.
        if (keys != null && keys.size() > 0) {
            ArrayList<File> cacheList = new ArrayList<>();
            // The archive is named after the current millisecond time, so runs started in
            // different milliseconds write different files.
            String logCachePath = IKStorageUtils.getRootPath(mConfig.getContext()) + File.separator + System.currentTimeMillis() + ".zip";
            File logZip = new File(logCachePath);
            // A createNewFile failure is only printed; FileOutputStream in appendToZip creates or
            // truncates the file itself when its parent directory exists.
            if (!logZip.exists()) {
                try {
                    logZip.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ArrayList<File> fileList = new ArrayList<>();
            // 将所有路径下的日志文件全部压缩到一个文件
            for (String key : keys) {
                File file = new File(key);
                // Missing paths and plain files are skipped here without a callback. A directory
                // whose listFiles returns null is skipped too.
                if (file.exists() && file.isDirectory()) {
                    if (file.listFiles() == null) {
                        continue;
                    }
                    // cacheList is shared across iterations and cleared by getFileList, so its
                    // contents are copied into fileList right away, before the next path reuses
                    // it.
                    ArrayList<File> files = getFileList(key, cacheList);
                    if (files != null) {
                        fileList.addAll(files);
                    }
                }
            }
            // Reports ERROR_LOG_PATH_EMPTY when no files were found under any path. Nothing is
            // uploaded in that case.
            if (fileList.size() <= 0) {
                if (mLogUploadListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLogUploadListener.onFailure(UploadErrorCode.ERROR_LOG_PATH_EMPTY, "Nothing in LogPath or LogPath is Wrong");
                        }
                    });
                }
                return;
            }
            // appendToZip runs synchronously on this worker thread, so onZipped continues into
            // uploadLogs on the same thread.
            appendToZip(logZip, fileList, new ZipFileListener() {
                @Override
                public void onZipped(File file) {
                    uploadLogs(file);
                }

                @Override
                public void onError(Exception e) {
                    // Any IOException while writing the archive reaches the listener only as
                    // ERROR_ZIP.
                    if (mLogUploadListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mLogUploadListener.onFailure(UploadErrorCode.ERROR_ZIP, "ZipError");
                            }
                        });
                    }
                }
            });
        } else {
            if (mLogUploadListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLogUploadListener.onFailure(UploadErrorCode.ERROR_NO_LOG_PATH, "No LogPaths");
                    }
                });
            }
        }
    }

    /**
     * 将所有文件压缩到一个ZIP包内，压缩结果在listener中
     *
     * @param path                压缩包路径
     * @param fileItemIndexValues 文件列表
     * @param listener            监听者
     */
    public void appendToZip(File path, Iterable<File> fileItemIndexValues,
                            ZipFileListener listener) {
        try {
            // The FileOutputStream creates or truncates the archive, so an older file at the same
            // path is overwritten.
            ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(path));
            // Each entry is the file's base name prefixed with a 1-based counter, so same-named
            // files from different folders do not collide: /a/app.log and /b/app.log become
            // "1_app.log" and "2_app.log".
            int i = 1;
            for (File file : fileItemIndexValues) {
                //排除空文件
                if (null == file)
                    continue;
                String originFileName = file.getAbsolutePath();
                //排除文件路径，加入索引i
                int lastIndex = originFileName.lastIndexOf("/");
                // A path with no "/" keeps its full name and does not advance the counter. Null
                // items are skipped without using an index.
                if (lastIndex != -1) {
                    originFileName = originFileName.substring(lastIndex + 1);
                    originFileName = i + "_" + originFileName;
                    i++;
                }
                zipOutputStream.putNextEntry(new ZipEntry(originFileName));
                //读取原始资源文件
                FileInputStream fis = new FileInputStream(file);
                copyStream(fis, zipOutputStream);
                fis.close();
                zipOutputStream.closeEntry();
            }
            // finish writes the ZIP central directory and close releases the file, so uploadLogs
            // reads a complete archive.
            zipOutputStream.finish();
            zipOutputStream.close();
            if (listener != null) {
                listener.onZipped(path);
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; each call starts its own LogUploadTask thread and writes its own archive.
     * Results arrive only through the listener on the main looper, and mPaths is read when the
     * thread runs, not when upload is called.
     */
    public void upload() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                zipLogs(mPaths);
            }
        };
        Thread logUploadTask = new Thread(task);
        logUploadTask.setName("LogUploadTask");
        logUploadTask.start();
    }
}
