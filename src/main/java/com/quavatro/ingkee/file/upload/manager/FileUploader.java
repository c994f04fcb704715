/*
 * Uploads one local file in two network steps: it posts a description of the file (type, length,
 * Base64 MD5, task, opt) to the configured token URL, then PUTs the file to the URL and headers
 * that the token response returns. Every listener callback, including the early failures for a
 * missing config, an empty path or a missing file, is posted through mHandler to the main thread.
 * The older overloads adapt UploadListener to UploadListenerV2, and all of them end in the
 * five-argument String-task upload, which does the work. IKUploadManager.init must have stored a
 * config first, and the atom map shared through UploadAtomManager supplies the token URL's query
 * parameters.
 */
package com.quavatro.ingkee.file.upload.manager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.http.ProgressListenerV2;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlModel;
import com.quavatro.ingkee.file.upload.model.ReqUploadUrlParamEntity;
import com.quavatro.ingkee.file.upload.model.UploadFileModel;
import com.quavatro.ingkee.file.upload.model.UploadUrlResultEntity;
import com.quavatro.ingkee.file.upload.utils.IKUploadMd5Utils;
import com.quavatro.ingkee.json.Jsons;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {

    /**
     * Bound to the main Looper, so callbacks queued here run on the main thread whatever thread
     * the network layer calls back on.
     */
    public Handler mHandler;

    public FileUploader() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Fills two forms of the same digest: realMd5 is the IKUploadMd5Utils string that is later
     * handed to onSuccess, and base64 is the NO_WRAP Base64 of the raw digest bytes that is sent
     * as "md5" in the token request. If the digest is null, both fields are left untouched; if
     * Base64 encoding throws, base64 becomes "".
     */
    private void generateMd5AndBase64(UploadFileModel entity, File file) {
        byte[] md5 = IKUploadMd5Utils.getMd5Digest(file);
        if (md5 != null) {
            entity.realMd5 = IKUploadMd5Utils.encodeToString(md5);
            String base64 = "";
            try {
                base64 = Base64.encodeToString(md5, Base64.NO_WRAP);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            entity.base64 = base64;
        }
    }

    /**
     * 获取请求的json对象
     */
    private JSONArray getUploadRequestJson(List<UploadFileModel> list) {
        // A null or empty list gives null. upload always passes a one-entry list, so the toString
        // call on the result there has an array to work on.
        if (list == null || list.size() <= 0) {
            return null;
        }
        JSONArray result = new JSONArray();
        for (UploadFileModel entity : list) {
            JSONObject entityObj = new JSONObject();
            // If any put throws, that entity's object is never added, so it is left out of the
            // array.
            try {
                entityObj.put("type", entity.type);
                entityObj.put("length", entity.length);
                entityObj.put("md5", entity.base64);
                entityObj.put("task", entity.task);
                entityObj.put("opt", entity.opt);
                result.put(entityObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 构建url
     */
    private String makeUrl(String url, Map<String, String>... params) {
        // A null or empty URL throws IllegalAccessError, which is an Error and not an Exception.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalAccessError("URL为空");
        }

        StringBuffer buf = new StringBuffer();
        // If the URL already has query parameters, new pairs are joined with '&'; otherwise a
        // trailing '?' is ensured. For example, "h/t" becomes "h/t?", while "h/t?" and "h/t?a=1"
        // stay as they are.
        Set<String> set = Uri.parse(url).getQueryParameterNames();
        if (set.size() != 0) {
            buf.append(url);
        } else {
            if (url.charAt(url.length() - 1) != '?') {
                buf.append(url + "?");
            } else {
                buf.append(url);
            }
        }

        if (null == params) {
            return buf.toString();
        }

        // Later maps are appended after earlier ones. Null or empty maps and entries with null
        // values are skipped.
        for (Map<String, String> param : params) {
            if (param == null || param.size() <= 0) {
                continue;
            }

            for (Map.Entry<String, String> entry : param.entrySet()) {
                if (null == entry.getValue()) {
                    continue;
                }

                String k = entry.getKey();
                String v = entry.getValue().toString();

                // A '&' is added unless the buffer currently ends in '?'. So "h/t?" plus {uid=7}
                // gives "h/t?uid=7", and "h/t?a=1" gives "h/t?a=1&uid=7". Only values are
                // URL-encoded; keys are appended as they are.
                if (buf.lastIndexOf("?") != buf.length() - 1) {
                    buf.append("&");
                }

                try {
                    buf.append(k + "=" + URLEncoder.encode(v, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return buf.toString();
    }

    @Deprecated
    public void upload(String type, String path, HashMap<String, String> task, HashMap<String, String> extras, String opt, UploadListener listener) {
        // Extras are merged into the process-wide atom map, and UploadAtomManager never removes
        // them, so they also go out with every later token request.
        if (extras != null) {
            UploadAtomManager.getInstance().setExtras(extras);
        }
        upload(type, path, task, opt, listener);
    }

    @Deprecated
    public void upload(String type, String path, HashMap<String, String> task, String opt, UploadListener listener) {
        // Only the "task" entry of the map is used. A null map gives "", which later falls back to
        // a generated task name.
        upload(type, path, task == null ? "" : task.get("task"), opt, listener);
    }

    @Deprecated
    public void upload(final String type, final String path, final String task, final String opt, final UploadListener listener) {
        // A null listener stays null. The adapter forwards each call, and onSuccess drops the
        // response headers that the old interface cannot take.
        upload(type, path, task, opt, listener == null ? null : new UploadListenerV2() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onFailure(code, message);
            }

            @Override
            public void onSuccess(String net, String md5, Headers result) {
                listener.onSuccess(net, md5);
            }

            @Override
            public void onProgress(long total, long progress) {
                listener.onProgress(total, progress);
            }
        });
    }

    public void upload(String type, String path, HashMap<String, String> task, HashMap<String, String> extras, String opt, UploadListenerV2 listener) {
        if (extras != null) {
            UploadAtomManager.getInstance().setExtras(extras);
        }
        // Same path as the deprecated variant above, but the V2 listener is passed through
        // unwrapped.
        upload(type, path, task == null ? "" : task.get("task"), opt, listener);
    }

    /**
     * 上传文件
     */
    public void upload(String type, String path, String task, String opt, final UploadListenerV2 listener) {

        // The checks run in a fixed order (config, then path, then file existence). Each failure
        // posts exactly one onFailure and returns before any hashing or network work.
        final UploadConfig config = IKUploadManager.getInstance().getUploadConfig();
        if (config == null) {
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(UploadErrorCode.ERROR_CONFIG, "config is null!");
                    }
                });
            }
            return;
        }

        if (TextUtils.isEmpty(path)) {
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(UploadErrorCode.ERROR_FILEPATH_EMPTY, "file path is empty!");
                    }
                });
            }
            return;
        }

        final File file = new File(path);
        if (!file.exists()) {
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(UploadErrorCode.ERROR_NO_FILE, "no such file!");
                    }
                });
            }
            return;
        }

        final ReqUploadUrlModel model = new ReqUploadUrlModel();
        UploadFileModel entity = new UploadFileModel();
        entity.filePath = file.getAbsolutePath();
        entity.type = type;
        entity.length = file.length();
        String tmp;
        // An empty task is replaced by bizName, a slash and the current milliseconds. For example,
        // bizName "chat" at 12345 ms gives "chat/12345".
        if (!TextUtils.isEmpty(task)) {
            tmp = task;
        } else {
            tmp = config.getBizName() + "/" + System.currentTimeMillis();
        }
        entity.task = tmp;
        // A null opt is sent as "" so the JSON field is always present.
        entity.opt = opt == null ? "" : opt;
        model.uid = config.getUid();
        // The digest is computed on the calling thread before the token request is sent.
        generateMd5AndBase64(entity, file);
        ArrayList<UploadFileModel> list = new ArrayList<>();
        list.add(entity);
        model.entityList = list;
        HashMap<String, Object> reqBodyMap = new HashMap<>();
        // The JSON array is converted into a list of ReqUploadUrlParamEntity and placed under
        // "resource" in the POST body.
        reqBodyMap.put("resource", Jsons.parseJson2List(getUploadRequestJson(model.entityList).toString(), ReqUploadUrlParamEntity.class));

        //1，获取上传的token
        BaseRequest request = new BaseRequest();
        // The uid is written into the shared atom map before makeUrl reads it, so it goes out as
        // the "uid" query parameter along with any extras stored earlier.
        UploadAtomManager.getInstance().setUid(config.getUid());
        request.reqUrl = makeUrl(config.getTokenUrl(), UploadAtomManager.getInstance().getAtomMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
        request.reqBody = reqBodyMap;
        BaseResponse response = new BaseResponse(UploadUrlResultEntity.class);
        IKNetworkManager.getInstance().postAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<UploadUrlResultEntity>() {
            @Override
            public void onSuccess(final UploadUrlResultEntity responseObj) {
                // The upload goes ahead only if the first response entry exists and has headers;
                // otherwise control falls through to the ERROR_TOKEN report below. Only index 0 is
                // read because one file was requested.
                if (responseObj != null && responseObj.response != null && responseObj.response.size() > 0
                        && responseObj.response.get(0) != null
                        && responseObj.response.get(0).headers != null) {
                    final UploadFileModel uploadFileModel = model.entityList.get(0);
                    uploadFileModel.uploadUrlEntity = responseObj.response.get(0);
                    uploadFileModel.uploadState = 0;

                    //2,上传
                    LinkedHashMap<String, String> headers = new LinkedHashMap<>();
                    // The server header map is copied keeping the first value of each name in
                    // server order. Names whose first value is null are dropped.
                    LinkedHashMap<String, List<String>> tempMap = new LinkedHashMap<>(uploadFileModel.uploadUrlEntity.headers);
                    for (String key : tempMap.keySet()) {
                        List<String> value = tempMap.get(key);
                        if (value != null && value.get(0) != null) {
                            headers.put(key, value.get(0));
                        }
                    }
                    // Looked up with this exact spelling, so the value is null if the server used
                    // a different case.
                    String contentType = headers.get("Content-Type");

                    //3，请求
                    UploadRequest request = new UploadRequest();
                    request.filePath = uploadFileModel.filePath;
                    request.reqUrl = uploadFileModel.uploadUrlEntity.url;
                    request.reqType = IKNetworkManager.REQ_TYPE.PUT;
                    request.contentType = contentType;
                    request.headers = headers;
                    // The file at filePath is sent by PUT to the server-given URL. Each progress
                    // event is posted to the main thread as its own Runnable.
                    IKNetworkManager.getInstance().putAsyncHttp(request, new ProgressListenerV2() {
                        @Override
                        public void onStart() {
                            if (listener != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onStart();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onProgress(final long total, final long progress, boolean done, int id) {
                            if (listener != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(total, progress);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int code, String reason) {
                            if (listener != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The network code and reason are discarded; callers
                                        // always receive ERROR_UPLOAD.
                                        listener.onFailure(UploadErrorCode.ERROR_UPLOAD, "Upload Error");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFinished(final Response response) {
                            if (listener == null) {
                                return;
                            }
                            // The URL reported on success is effect_url when the token response
                            // had one, otherwise the PUT URL itself. The MD5 reported is realMd5,
                            // which stays unset if the digest failed.
                            if (uploadFileModel != null
                                    && uploadFileModel.uploadUrlEntity != null
                                    && uploadFileModel.uploadUrlEntity.effect_url != null) {
                                final String effectUrl = uploadFileModel.uploadUrlEntity.effect_url;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess(effectUrl, uploadFileModel.realMd5, response.headers());
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess(uploadFileModel.uploadUrlEntity.url, uploadFileModel.realMd5, response.headers());
                                    }
                                });
                            }
                        }
                    });
                    // Returning here keeps the ERROR_TOKEN report below for responses that failed
                    // the check.
                    return;
                }
                //获取token错误
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(UploadErrorCode.ERROR_TOKEN, "Get Token Failed");
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(UploadErrorCode.ERROR_TOKEN, "Get Token Failed");
                        }
                    });
                }
            }
        });

    }
}
