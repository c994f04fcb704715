/*
 * Connects a WebView's file-upload requests and fullscreen custom views to the host Activity. An
 * upload request stores the page's callback, and checkPermission either opens an image picker
 * straight away or first asks for storage permission. The host must forward
 * onRequestPermissionsResult and onActivityResult here. The picked Uri is turned into a file Uri
 * and handed to the stored callback, or every pending callback is answered with null. A custom
 * view is laid over the window's decor view while the WebView is hidden, and the saved system UI
 * flags are restored when it is hidden again. dispose clears the Activity, after which the
 * forwarded callbacks do nothing.
 */
package com.talrivan.akso.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.talrivan.akso.webview.utils.FileUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

public class FlutterWebWebChromeClient extends WebChromeClient {

    public static final String TAG = "FlutterChromeClient";
    /**
     * Matched in onActivityResult to pick out the picker's result from other results the host
     * forwards.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 12312424;
    /**
     * Matched in onRequestPermissionsResult; granting it then opens the picker.
     */
    public static final int REQUEST_CODE_REQUEST_PERMISSION = 1;

    /**
     * Pending callbacks from the page; each is answered once and then set to null so it is never
     * answered twice.
     */
    public ValueCallback<Uri> mUploadCallBack = null;
    public ValueCallback<Uri[]> mUploadCallBackAboveL = null;
    /**
     * Fallback file read in onActivityResult when the picker returns no Uri; it is used only if
     * that file exists.
     */
    public String mCameraFilePath = null;

    public Activity mActivity;
    public WebView mWebView;

    public FlutterWebWebChromeClient(Activity activity, WebView webView) {
        super();
        mActivity = activity;
        mWebView = webView;
    }

    /**
     * 检查读写权限
     * @param activity
     */
    private void checkPermission(Activity activity) {
        /**
         * 动态权限申请
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 判断是否需要动态申请读写权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The picker is not opened here; it opens from onRequestPermissionsResult once the
                // user grants the permission.
                ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE_REQUEST_PERMISSION);
            }else {
                showFileChooser ();
            }
        } else {
            showFileChooser ();
        }
    }

    /**
     * 清除上传文件的回调
     */
    private void clearUploadMessage() {
        // Answering with null tells the page the upload was cancelled, so its request does not
        // stay open.
        if(mUploadCallBackAboveL != null){
            mUploadCallBackAboveL.onReceiveValue(null);
            mUploadCallBackAboveL = null;
        }
        if(mUploadCallBack != null){
            mUploadCallBack.onReceiveValue(null);
            mUploadCallBack = null;
        }
    }

    /**
     * Once the Activity is null, the forwarded result methods return early and onShowCustomView
     * only hides the current view.
     */
    public void dispose() {
        mActivity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivity == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            Uri fileUri = null;

            // A Uri is taken only on RESULT_OK, so a cancelled pick falls through to the camera
            // file and then to clearUploadMessage.
            if(data != null && resultCode == Activity.RESULT_OK){
                fileUri = data.getData();
            }
            if (fileUri == null && !TextUtils.isEmpty(mCameraFilePath)) {
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    fileUri = Uri.fromFile(cameraFile);
                    // Asks the media scanner to index the captured file so it shows up in media
                    // queries.
                    mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                }
            }
            if (fileUri != null) {
                String imgPath = FileUtils.getPath(mActivity, fileUri);
                if (!TextUtils.isEmpty(imgPath)) {
                    File file = new File(imgPath);
                    if (file.exists() && file.isFile()) {
                        fileUri = Uri.fromFile(file);
                        // API 21 and above deliver through the array callback set by
                        // onShowFileChooser; older versions use the single-Uri callback from
                        // openFileChooser.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (mUploadCallBackAboveL != null && fileUri != null ){
                                mUploadCallBackAboveL.onReceiveValue(new Uri[] { fileUri });
                                mUploadCallBackAboveL = null;
                                return ;
                            }
                        }else {
                            if (mUploadCallBack != null && fileUri != null){
                                mUploadCallBack.onReceiveValue(fileUri);
                                mUploadCallBack = null;
                                return ;
                            }
                        }
                    }
                }
            }
            // Reached on cancel, on a path that could not be resolved, or when no matching
            // callback is waiting; all pending callbacks then receive null.
            clearUploadMessage();
        }
    }

    public View mCustomView;
    public CustomViewCallback mCustomViewCallback;
    /** 显示自定义视图之前的系统UI状态 */
    public int normalSystemUiVisibility;
    @Override
    public void onHideCustomView() {
        // The WebView is made visible again even when no custom view is showing, so it is never
        // left hidden.
        mWebView.setVisibility(View.VISIBLE);
        if (mCustomView == null || mActivity == null) {
            return;
        }
        mCustomView.setVisibility(View.GONE);
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(this.mCustomView);
        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;
        super.onHideCustomView();
        // Restores the flags captured in onShowCustomView before fullscreen was applied.
        decor.setSystemUiVisibility(normalSystemUiVisibility);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mActivity == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_REQUEST_PERMISSION:
                // On denial the array callback gets an empty array, which ends the page's request
                // without a file.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showFileChooser();
                } else {
                    Toast.makeText(mActivity, "请到系统设置开启存储卡读写权限", Toast.LENGTH_LONG).show();
                    if (mUploadCallBackAboveL != null) {
                        mUploadCallBackAboveL.onReceiveValue(new Uri[]{});
                        mUploadCallBackAboveL = null;
                    }
                }
                break;
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        Log.i(TAG, String.format("onShowCustomView: view width = %d, height = %d", view.getWidth(), view.getHeight()));
        Log.i(TAG, String.format("onShowCustomView: view width = %d, height = %d", view.getWidth(), view.getHeight()));
        // A second show while one view is up, or a show after dispose, tears down the current view
        // instead of stacking another.
        if (mCustomView != null || mActivity == null) {
            onHideCustomView();
            return;
        }

        mCustomView = view;
        mCustomView.setBackgroundColor(Color.BLACK);
        mCustomViewCallback = callback;

        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        // Saved before the fullscreen flags are set, so onHideCustomView can put the bars back as
        // they were.
        normalSystemUiVisibility = decor.getWindowSystemUiVisibility();
        decor.addView(mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Hidden so that only the full-window custom view is seen, for example a fullscreen video.
        mWebView.setVisibility(View.GONE);
        // 设置Activity全屏
        decor.setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_FULLSCREEN
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        super.onShowCustomView(view, callback);
    }

    @Override
    @Keep
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that this client will answer the callback later, from
        // one of the result methods.
        mUploadCallBackAboveL = filePathCallback;
        checkPermission(mActivity);
        return true;
    }

    @Keep
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadCallBack = uploadMsg;
        checkPermission(mActivity);
    }

    @Keep
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        mUploadCallBack = uploadMsg;
        checkPermission(mActivity);
    }

    @Keep
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadCallBack = uploadMsg;
        checkPermission(mActivity);
    }

    private void showFileChooser() {
        // The picker is limited to external images; the accept type and capture hints passed to
        // openFileChooser are not applied.
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Log.i("flutter", "showFileChooser ");
        mActivity.startActivityForResult(i, REQUEST_CODE_FILE_CHOOSER);
    }
}
