/*
 * Process-wide entry point for uploads. init stores the UploadConfig that every FileUploader
 * reads, and each uploadResource method creates a new FileUploader and forwards to its
 * six-argument upload. A missing task or extras is passed as null, and opt defaults to "".
 */
package com.quavatro.ingkee.file.upload.manager;

import java.util.HashMap;

public class IKUploadManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static final IKUploadManager ourInstance = new IKUploadManager();
    /**
     * Null until init runs; an upload started before then fails with ERROR_CONFIG.
     */
    public UploadConfig mConfig;

    public static IKUploadManager getInstance() {
        return ourInstance;
    }

    public UploadConfig getUploadConfig() {
        return mConfig;
    }

    /**
     * A later call replaces the config for every upload started after it.
     */
    public void init(UploadConfig config) {
        mConfig = config;
    }

    /**
     * Without a task, FileUploader names the upload from the config's bizName and the current
     * time.
     */
    public void uploadResourceWithType(String type, String path, UploadListenerV2 listener) {
        new FileUploader().upload(type, path, null, null, "", listener);
    }

    public void uploadResourceWithTypeAndOpt(String type, String path, String opt, UploadListenerV2 listener) {
        new FileUploader().upload(type, path, null, null, opt, listener);
    }

    public void uploadResourceWithType(String type, String path, HashMap<String, String> task, UploadListenerV2 listener) {
        new FileUploader().upload(type, path, task, null, "", listener);
    }

    /**
     * Deprecated overloads take UploadListener, which FileUploader wraps so that response headers
     * are dropped.
     */
    @Deprecated
    public void uploadResourceWithTypeAndOpt(String type, String path, String opt, UploadListener listener) {
        new FileUploader().upload(type, path, null, null, opt, listener);
    }

    public void uploadResourceWithType(String type, String path, HashMap<String, String> task, HashMap<String, String> extras, UploadListenerV2 listener) {
        new FileUploader().upload(type, path, task, extras, "", listener);
    }

    @Deprecated
    public void uploadResourceWithType(String type, String path, UploadListener listener) {
        new FileUploader().upload(type, path, null, null, "", listener);
    }

    @Deprecated
    public void uploadResourceWithType(String type, String path, HashMap<String, String> task, UploadListener listener) {
        new FileUploader().upload(type, path, task, null, "", listener);
    }

    /**
     * @param extras   需要在Token中添加的参数
     */
    @Deprecated
    public void uploadResourceWithType(String type, String path, HashMap<String, String> task, HashMap<String, String> extras, UploadListener listener) {
        new FileUploader().upload(type, path, task, extras, "", listener);
    }
}
