/*
 * Uploads log files and reports the result to a server. The single shared instance keeps the
 * config that init stores, plus a set of log directories. Once the first activity resumes, it asks
 * a status endpoint whether logs are wanted. On status 1 it hands the directories to a LogUploader
 * and posts the returned URL to a result endpoint. A shake detector can also start an upload by
 * hand. The query, confirm and upload methods log and return if init has not run; registerShake
 * throws.
 */
package com.quavatro.ingkee.log.upload.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.log.upload.model.QueryStatusModel;
import com.quavatro.ingkee.log.upload.shake.IKShakeShake;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class IKLogUploadManager {
    public static final String FIELD_APP_NAME = "app_name";
    public static final String FIELD_RESULT = "result";
    public static final String FIELD_URL = "url";
    public static final int STATE_NEED_UPLOAD = 1;
    public static final String TAG = "IKLogUploadManager";
    /**
     * Eager singleton, so getInstance never returns null and every caller shares one config and
     * one path set.
     */
    public static final IKLogUploadManager ourInstance = new IKLogUploadManager();
    public LogUploadConfig mConfig;
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public IKShakeShake mIKShakeShake;
    /**
     * Thread-safe set of log directories. Adding a path twice keeps one entry, and nothing shown
     * here ever removes a path, so the set only grows.
     */
    public CopyOnWriteArraySet mPaths = new CopyOnWriteArraySet();

    public static IKLogUploadManager getInstance() {
        return ourInstance;
    }

    /**
     * Null or empty paths are logged and dropped; any other string is stored as given, with no
     * check that it exists.
     */
    public void addPath(String path) {
        if (TextUtils.isEmpty(path)) {
            IKLog.e(TAG, "can not add an empty path.", new Object[0]);
        } else {
            this.mPaths.add(path);
        }
    }

    /**
     * Checks run in order: null config, context, result URL, then status URL, and the first
     * failure throws. Only a valid config reaches the re-init check, so a second valid init keeps
     * the first config and logs a warning.
     */
    public void init(LogUploadConfig configInfo) {
        if (configInfo == null) {
            throw new RuntimeException("LogUploadConfig is NULL!!!");
        } else if (configInfo.getContext() == null) {
            throw new IllegalArgumentException("Context is empty.");
        } else if (TextUtils.isEmpty(configInfo.getResultUpdateUrl())) {
            throw new IllegalArgumentException("Result update url is empty, check your 'getResultUpdateUrl' function.");
        } else if (TextUtils.isEmpty(configInfo.getStatusQueryUrl())) {
            throw new IllegalArgumentException("Status query url is empty, check your 'getStatusQueryUrl' function.");
        } else if (this.mConfig != null) {
            IKLog.w(TAG, "IKLogUploader has been initialized, reject to re-initialize.", new Object[0]);
        } else {
            this.mConfig = configInfo;
            // Query the fetch task once, after the first activity is resumed.
            ((Application) this.mConfig.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityStopped(Activity activity) {
                }

                public void onActivityStarted(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                // The callback unregisters itself first, so only the first resume after init
                // schedules a query. From API 23 the query runs when the main looper's queue goes
                // idle; older versions wait a fixed 10000 ms on the main thread.
                public void onActivityResumed(Activity activity) {
                    ((Application) IKLogUploadManager.this.mConfig.getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
                    if (Build.VERSION.SDK_INT >= 23) {
                        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                            public boolean queueIdle() {
                                IKLogUploadManager.this.queryFetchTask();
                                // Returning false removes this idle handler, so the query runs
                                // once rather than on every idle pass.
                                return false;
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                IKLogUploadManager.this.queryFetchTask();
                            }
                        }, 10000);
                    }
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityDestroyed(Activity activity) {
                }

                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }
            });
            IKLog.i(TAG, "IKLogUploader is initialized.", new Object[0]);
        }
    }

    /**
     * Sends a POST whose URL is the status URL with the atom model's parameters added by makeUrl,
     * and whose JSON body is {app_name: bizName}. Only status 1, the value of STATE_NEED_UPLOAD,
     * starts an upload of every known path. The URL from a successful upload goes to
     * confirmFetchResult; other statuses and failures are only logged.
     */
    public void queryFetchTask() {
        if (this.mConfig == null) {
            IKLog.e(TAG, "IKLogUploadManager is not initialized, reject to query fetch task.", new Object[0]);
            return;
        }
        IKLog.d(TAG, "querying log fetch task ...", new Object[0]);
        BaseRequest request = new BaseRequest();
        request.reqUrl = Trackers.getInstance().makeUrl(this.mConfig.getStatusQueryUrl(), AtomManager.getInstance().getAtomModel().toNewMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.JSON;
        request.reqBody = new HashMap();
        request.reqBody.put(FIELD_APP_NAME, this.mConfig.getBizName());
        IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(QueryStatusModel.class), new IKNetworkManager.NetworkCallback<QueryStatusModel>() {
            public void onSuccess(QueryStatusModel s) {
                // A null model or null data means the response could not be parsed into
                // QueryStatusModel, so no status can be read.
                if (s == null || s.data == null) {
                    IKLog.e(IKLogUploadManager.TAG, "query log fetch task failed, caused by parse response failed!", new Object[0]);
                } else if (s.data.status == 1) {
                    IKLog.i(IKLogUploadManager.TAG, "query log fetch task successfully , be ready to upload log file.", new Object[0]);
                    IKLogUploadManager.this.upload(new LogUploadListener() {
                        public void onProgress(long total, long progress) {
                        }

                        public void onStart() {
                            IKLog.i(IKLogUploadManager.TAG, "Start to fetch log file.", new Object[0]);
                        }

                        public void onSuccess(String url) {
                            IKLog.i(IKLogUploadManager.TAG, "Fetch log file successfully.", new Object[0]);
                            IKLogUploadManager.this.confirmFetchResult(url);
                        }

                        public void onFailure(int code, String msg) {
                            IKLog.e(IKLogUploadManager.TAG, "Fetch log file failed, error code: " + code + ", error msg: " + msg, new Object[0]);
                        }
                    });
                } else {
                    IKLog.i(IKLogUploadManager.TAG, "query log fetch task successfully, not need to upload log file, status: " + s.data.status + ".", new Object[0]);
                }
            }

            public void onFailure(int code) {
                IKLog.e(IKLogUploadManager.TAG, "query log fetch task failed, caused by network request, network error code: " + code + ".", new Object[0]);
            }
        });
    }

    /**
     * Posts to the result URL with a JSON body shaped like {app_name: bizName, result: {url:
     * savePath}}. A response with dm_error 0 counts as success; any other code is logged with its
     * error_msg.
     */
    public void confirmFetchResult(String savePath) {
        if (this.mConfig == null) {
            IKLog.e(TAG, "IKLogFetcher is not initialized, reject to confirm fetch result.", new Object[0]);
            return;
        }
        IKLog.d(TAG, "confirming log file fetch result ...", new Object[0]);
        BaseRequest request = new BaseRequest();
        request.reqUrl = Trackers.getInstance().makeUrl(this.mConfig.getResultUpdateUrl(), AtomManager.getInstance().getAtomModel().toNewMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.JSON;
        request.reqBody = new HashMap();
        request.reqBody.put(FIELD_APP_NAME, this.mConfig.getBizName());
        Map<String, String> result = new HashMap<>();
        // The inner map is put into the body before it is filled. This works because the body
        // holds a reference to the same map, so the url added next still goes out with the
        // request.
        request.reqBody.put(FIELD_RESULT, result);
        result.put("url", savePath);
        IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(BaseModel.class), new IKNetworkManager.NetworkCallback<BaseModel>() {
            public void onSuccess(BaseModel s) {
                if (s == null) {
                    IKLog.e(IKLogUploadManager.TAG, "Confirm log file fetch result failed, no response.", new Object[0]);
                } else if (s.dm_error == 0) {
                    IKLog.i(IKLogUploadManager.TAG, "Confirm log file fetch result successfully.", new Object[0]);
                } else {
                    IKLog.e(IKLogUploadManager.TAG, "Confirm log file fetch result failed, error code: " + s.dm_error + ", error msg: " + s.error_msg + ".", new Object[0]);
                }
            }

            public void onFailure(int code) {
                IKLog.e(IKLogUploadManager.TAG, "Confirm log file fetch result failed, caused by network request, network error code: " + code + ".", new Object[0]);
            }
        });
    }

    /**
     * Builds a fresh shake detector from the config context and starts it. The listener may be
     * null; each callback checks for it before forwarding.
     */
    public void registerShake(final LogUploadListener listener) {
        if (this.mConfig == null) {
            throw new RuntimeException("You should init 'IKLogUploadManager' First!!!");
        }
        this.mIKShakeShake = new IKShakeShake(this.mConfig.getContext());
        this.mIKShakeShake.onResume();
        this.mIKShakeShake.setOnShakeListener(new IKShakeShake.OnShakeListener() {
            public void onShake() {
                if (IKLogUploadManager.this.mIKShakeShake != null) {
                    // Detection pauses while an upload runs, so further shakes cannot start
                    // overlapping uploads. Success or failure resumes it.
                    IKLogUploadManager.this.mIKShakeShake.onPause();
                }
                IKLogUploadManager.this.upload(new LogUploadListener() {
                    public void onProgress(long total, long progress) {
                        if (listener != null) {
                            listener.onProgress(total, progress);
                        }
                    }

                    public void onStart() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    public void onSuccess(String path) {
                        // The field is re-read and null-checked because unRegisterShake may have
                        // cleared it while the upload was running. In that case detection stays
                        // off.
                        if (IKLogUploadManager.this.mIKShakeShake != null) {
                            IKLogUploadManager.this.mIKShakeShake.onResume();
                        }
                        if (listener != null) {
                            listener.onSuccess(path);
                        }
                    }

                    public void onFailure(int code, String errorMsg) {
                        if (IKLogUploadManager.this.mIKShakeShake != null) {
                            IKLogUploadManager.this.mIKShakeShake.onResume();
                        }
                        if (listener != null) {
                            listener.onFailure(code, errorMsg);
                        }
                    }
                });
            }
        });
        IKLog.i(TAG, "register shake successfully.", new Object[0]);
    }

    public void unRegisterShake() {
        // Clears every pending callback and message on the shared main-thread handler before
        // stopping the detector.
        this.mHandler.removeCallbacksAndMessages(null);
        if (this.mIKShakeShake != null) {
            this.mIKShakeShake.onPause();
            this.mIKShakeShake = null;
            IKLog.i(TAG, "unregister shake successfully.", new Object[0]);
            return;
        }
        IKLog.i(TAG, "need not to unregister shake.", new Object[0]);
    }

    /**
     * Adds the logger's current logPath to the shared set, when one is configured and not empty,
     * and then uploads the whole set. For example, with an added path A and a logger path B, both
     * A and B are uploaded.
     */
    public void upload(LogUploadListener listener) {
        String currentPath = null;
        if (IKLog.getLoggerConfig() != null) {
            currentPath = IKLog.getLoggerConfig().logPath;
        }
        if (!(this.mPaths == null || TextUtils.isEmpty(currentPath))) {
            this.mPaths.add(currentPath);
        }
        upload(this.mPaths, listener);
    }

    /**
     * Creates a new LogUploader for each call, so uploads share no uploader state. Without init,
     * the listener is never called.
     */
    public void upload(CopyOnWriteArraySet<String> logPaths, LogUploadListener listener) {
        if (this.mConfig == null) {
            IKLog.e(TAG, "You should init loguploader First!!!", new Object[0]);
        } else {
            new LogUploader(this.mConfig, logPaths, listener).upload();
        }
    }
}
