/*
 * Runs the lip-reading face verification screen: the front camera feeds preview frames to a face
 * detector, then the user reads a four-digit code fetched from the server while video is recorded,
 * and the file is size-checked and uploaded for comparison. FaceVerifyStatus holds the current
 * step, and the FaceVerifyStatus.Callback methods (preview, findFace, readNum, upload, finished
 * and the rest) carry each step's UI work; the fragment also moves steps itself through
 * setCurrentStep. The flags readyAnimDone and hasLips join the 3.5 s ready countdown with the
 * asynchronous lips request, and the digit animation starts only once both are true. The digits
 * then advance through bigNumHandler messages and animator listeners until digitIndex reaches 4,
 * after which recording is stopped, polled and uploaded. End-of-flow paths report a
 * WbFaceVerifyResult to the SDK listener when one is set and finish the activity, except that
 * success and failure go to the result fragment when the SDK asks for that page.
 */
package com.webank.facelight.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.youtufacelive.tools.YTUtils;
import com.webank.facelight.R;
import com.webank.facelight.Request.GetAvdFaceLips;
import com.webank.facelight.Request.GetFaceCompareResultAvdMode;
import com.webank.facelight.Request.Param;
import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.facelight.ui.component.DynamicWave;
import com.webank.facelight.ui.component.HeadBorderView;
import com.webank.facelight.ui.component.PreviewFrameLayout;
import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.config.feature.ScaleType;
import com.webank.mbank.wecamera.error.CameraException;
import com.webank.mbank.wecamera.view.WeCameraView;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;
import com.webank.record.h264.Util;

import f.x.b.b.j.e_2;
import f.x.b.b.j.j.j_2;
import f.x.b.b.n.h_2;

import sdk.internal.face.stat.StatReporter;
import sdk.internal.face.ui.base.BaseFragment;
import sdk.internal.face.ui.base.FaceDetectCallback;
import sdk.internal.face.ui.camera.FallbackFocusModeSelector;
import sdk.internal.face.ui.camera.FallbackFpsSelector;
import sdk.internal.face.ui.camera.FocusModeSelector;
import sdk.internal.face.ui.camera.PreviewFpsSelector;
import sdk.internal.face.ui.camera.PreviewSizeSelector;
import sdk.internal.face.ui.widget.HomeKeyMonitor;
import sdk.internal.face.ui.widget.LogoProgressDialog;
import sdk.internal.face.ui.widget.TipDialog;
import sdk.internal.face.util.BlurUtil;
import sdk.internal.face.util.CountDownTimerEx;
import sdk.internal.face.util.FaceDetector;
import sdk.internal.face.util.Nv21Rotator;
import sdk.internal.face.util.TimeoutGuard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Face verification page: the user reads out a four-digit lip code while the video is recorded,
 * then the video is uploaded for comparison.
 */
public class FaceReadFragment extends BaseFragment
        implements FaceVerifyStatus.Callback, FaceDetectCallback {
    private static final String TAG = "FaceReadFragment";

    public AnimatorSet readyAnim; // star fade-out followed by small digit fade-in
    public AnimatorSet numAnim; // big digit fade-in together with readyAnim
    /**
     * Inflated in initBigTextAnimators with bigNumText as target; when it ends, the listener sends
     * message 100 at once and message 300 one second later, so each digit holds for about 1 s
     * between fade-in and fade-out.
     */
    public Animator bigTextFadeIn;
    /**
     * Its end listener is what advances digitIndex; after the fourth digit it stops the recording
     * path instead of starting another digit.
     */
    public Animator bigTextFadeOut;
    /**
     * Set true by onPause and showRetryDialog, false by onResume and the retry dialog's confirm
     * button. The lips callback, the end of the ready countdown, startBigNumShow and both
     * big-digit animator listeners return early while it is true, so nothing advances the flow
     * behind a dialog or in the background.
     */
    public boolean isPaused;
    /**
     * The one retry dialog; showRetryDialog builds it only when this is null, so a second failure
     * while it is still set reuses the first title, message and error code. preview() and the exit
     * paths set it back to null.
     */
    public TipDialog dialog;
    /**
     * Filled from the camera's display config when the camera opens; the face detector gets the
     * width, and decodeToBitmap swaps the two, using previewHeight as the image width and
     * previewWidth as its height.
     */
    public int previewWidth;
    public int previewHeight;
    /**
     * Comes from the "isTryAgain" argument or is set by the retry dialog's confirm button. When
     * true, preview() reapplies fullscreen flags and readNum() always asks the server for new lips
     * with isShow false instead of reusing lips from login.
     */
    public boolean isTryAgain;
    /**
     * faceCode, faceMsg, liveRate and similarity are filled by local error handling or by the
     * upload response, then copied into resultBundle or the WbFaceVerifyResult on the way out.
     */
    public String faceCode;
    public String faceMsg;
    public String liveRate;
    public String similarity;
    public WeCameraView cameraView;
    /**
     * Built in initCamera from the builder; onStart, onStop and onConfigurationChanged call its
     * methods, and the recorder listeners in startRecord call weCamera.e and weCamera.c after a
     * stop result.
     */
    public f.x.b.b.c_2 weCamera;
    /**
     * Wraps weCamera for the front facing; startRecord and checkRecordFinished both test
     * cameraAdapter.b(), and cameraAdapter.d() is called once the fourth digit has faded out.
     */
    public f.x.b.b.f_2 cameraAdapter;
    /**
     * The code the user reads, with spaces removed; startBigNumShow accepts it only when its
     * length is exactly 4, and digitIndex and the small-text animators index into it.
     */
    public String lipStr;
    public WbCloudFaceVerifySdk verifySdk;
    public FaceDetector faceDetector;
    public FaceVerifyStatus faceVerifyStatus;
    /**
     * Passed to weCamera.a in initCamera and to weCamera.b in onStop; its opened callback sets the
     * preview size, camera id, facing and orientation.
     */
    public f.x.b.b.a_2 cameraListener;
    /**
     * Copied from Camera.CameraInfo when the camera opens and also stored in FaceVerifyConfig;
     * applyDisplayOrientation overwrites it with the front-facing constant on one device model.
     */
    public int cameraFacing;
    public HomeKeyMonitor mHomeKeyMonitor;
    public int cameraOrientation;
    public boolean hasBlurred; // the last frame has already been blurred as background
    /**
     * A new SoundPool is made on each playVoice call; releaseSound stops and releases it only when
     * soundId is positive.
     */
    public SoundPool soundPool;
    public int soundId;
    /**
     * Started lazily by startCameraThread; its handler is used only by uploadVideoDelayed to run
     * the upload off the UI thread.
     */
    public HandlerThread cameraThread;
    public PreviewFrameLayout previewLayout;
    public Handler cameraHandler;
    public HeadBorderView headBorderView;
    public ImageView backView;
    public View tipHeightView;
    public TextView commandText;
    public RelativeLayout unreadWordLayout;
    public ImageView readyTextImage;
    public ImageView readyTextChanged;
    public ImageView readingGif;
    public TextView bigNumText;
    public RelativeLayout backgroundLayout;
    /**
     * Index of the digit on screen, 0 to 3; preview() resets it to 0 and the fade-out listener
     * raises it, with 4 meaning all four digits have been shown.
     */
    public int digitIndex = 0;
    /**
     * Constructed with 120 * 1000 = 120000; onResume starts it with the application context and
     * onPause stops it.
     */
    public TimeoutGuard timeoutGuard = new TimeoutGuard(120 * 1000);
    /**
     * Becomes true only when handleErrorResult receives a code outside its listed cases; for
     * camera errors -1 and -2 it picks which event name is reported, though both branches set the
     * same code 41003.
     */
    public boolean cameraStarted = false;
    /**
     * Counts rescheduled checks in checkRecordFinished and is never reset in this class. Each
     * rescheduled run checks first and increments afterwards, so with the recorder still busy the
     * calls see 0, 0, 1, 2, 3, 4, 5 and then 6, giving seven 250 ms waits (about 1.75 s) before
     * the upload step starts anyway.
     */
    public int stopCheckCount = 0;
    /**
     * Shown by the ready countdown when it ends before the lips have arrived; the lips callbacks
     * dismiss it only when readyShowEnded says it was shown.
     */
    public final LogoProgressDialog logoProgressDialog = LogoProgressDialog.newInstance();
    public boolean readyShowEnded = false; // progress dialog shown while waiting for the lips
    /**
     * Set true when the 3.5 s ready countdown finishes and reset by readNum; one half of the gate
     * checked by isReadyAndHasLips.
     */
    public boolean readyAnimDone = false;
    /**
     * Set true on any lips outcome, including request failure and an error response, so the
     * countdown end never waits on a progress dialog after an error; reset by readNum.
     */
    public boolean hasLips = false;
    /**
     * Both lists hold four views in digit order, stars from bindViews and words from preview(), so
     * index i pairs star i with word i.
     */
    public ArrayList<ImageView> starImages = new ArrayList<>();
    public ArrayList<TextView> wordTexts = new ArrayList<>();
    /**
     * String flag passed on to the result page or listener; local errors set it to "0" and a
     * non-null retry value in the upload result replaces it.
     */
    public String isRetry = "1";
    public String sign = null;
    public String errorShowMsg = null;
    /**
     * One bundle reused for every result-page switch, so keys written on an earlier path stay in
     * it unless overwritten.
     */
    public Bundle resultBundle = new Bundle();
    /**
     * Shared by reportError and the recorder listeners; each writes code and message into this
     * same instance before calling handleErrorResult.
     */
    public ErrorInfo resultInfo = new ErrorInfo();
    public int cameraId = 0;

    /**
     * Logging bridge handed to the camera builder; each of its five methods formats the message
     * with String.format and writes it, followed by the throwable's stack trace, at one WLogger
     * level (a to d, b to e, c to i, d to v, e to w).
     */
    public f.x.b.b.k.a_2.d_2 logCallback = new f.x.b.b.k.a_2.d_2() {
        @Override
        public void a(String tag, Throwable throwable, String format, Object... args) {
            WLogger.d(tag, String.format(format, args));
            WLogger.d(tag, Log.getStackTraceString(throwable));
        }

        @Override
        public void b(String tag, Throwable throwable, String format, Object... args) {
            WLogger.e(tag, String.format(format, args));
            WLogger.e(tag, Log.getStackTraceString(throwable));
        }

        @Override
        public void c(String tag, Throwable throwable, String format, Object... args) {
            WLogger.i(tag, String.format(format, args));
            WLogger.i(tag, Log.getStackTraceString(throwable));
        }

        @Override
        public void d(String tag, Throwable throwable, String format, Object... args) {
            WLogger.v(tag, String.format(format, args));
            WLogger.v(tag, Log.getStackTraceString(throwable));
        }

        @Override
        public void e(String tag, Throwable throwable, String format, Object... args) {
            WLogger.w(tag, String.format(format, args));
            WLogger.w(tag, Log.getStackTraceString(throwable));
        }
    };

    /**
     * Drives the big digit animation: 100 = stay, 200 = fade in, 300 = fade out.
     */
    public Handler bigNumHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // 200 starts numAnim, which plays the big-digit fade-in together with readyAnim for
            // the current index; 300 starts the fade-out; 100 makes bigNumText visible only while
            // digitIndex < 4, so a stray 100 after the last digit leaves it hidden.
            switch (msg.what) {
                case 200:
                    WLogger.d("FaceReadFragment", "BIG NUM FADE IN");
                    numAnim.start();
                    break;
                case 300:
                    WLogger.d("FaceReadFragment", "BIG NUM FADE OUT");
                    bigTextFadeOut.start();
                    break;
                case 100:
                    WLogger.d("FaceReadFragment", "BIG NUM STAY");
                    if (digitIndex < 4) {
                        bigNumText.post(new Runnable() {
                            @Override
                            public void run() {
                                bigNumText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; the plain Handler
            // built here has no override, so nothing more happens.
            return false;
        }
    });

    @Override
    public void setFragmentView() {
        // Sets up the page in order: layout, base views, the back button click, the digit and star
        // views, and then the preview pipeline.
        WLogger.d("FaceReadFragment", "setFragmentView");
        setContentLayout(R.layout.wbcf_face_read_layout);
        initBaseViews();
        bindClick(R.id.wbcf_back_rl);
        bindViews();
        // initPreview reads verifySdk for the color mode and to store the video path, so
        // verifySdk, which onCreate assigns, must already be set here.
        initPreview();
    }

    /**
     * Error code and message of a local failure.
     */
    public class ErrorInfo {
        /**
         * 0 means no error; reset() restores 0 and null, which initPreviewViews does before the
         * camera is built.
         */
        public int errorCode = 0;
        public String errorMsg = null;

        public void reset() {
            errorCode = 0;
            errorMsg = null;
        }

        public void setCode(int code) {
            this.errorCode = code;
        }

        public void setMsg(String msg) {
            this.errorMsg = msg;
        }

        public int getCode() {
            return this.errorCode;
        }

        public String getMsg() {
            return this.errorMsg;
        }
    }

    /**
     * Receives the lips request result. Every outcome sets hasLips, and a usable code is stored
     * both in lipStr and in the SDK; errors open the retry dialog with a domain and code chosen
     * per case.
     */
    WeReq.WeCallback<GetAvdFaceLips.GetAvdFaceLipsResponse> startRequestLipsCallback = new
            WeReq.WeCallback<GetAvdFaceLips.GetAvdFaceLipsResponse>() {
        @Override
        public void onStart(WeReq weReq) {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(WeReq weReq, GetAvdFaceLips.GetAvdFaceLipsResponse getAvdFaceLipsResponse) {
            WLogger.d("FaceReadFragment", "startRequestLips");
            // Set before the paused check so that even when the response is ignored the countdown
            // end doesn't show the waiting dialog.
            hasLips = true;
            if (isPaused) {
                WLogger.d("FaceReadFragment", "request onSuccess ispaused");
                return;
            }
            GetAvdFaceLips.Result result;
            // The progress dialog exists on screen only if the countdown ended first, which is
            // what readyShowEnded records.
            if (readyShowEnded && null != logoProgressDialog) {
                logoProgressDialog.dismissAllowingStateLoss();
            }
            if (getAvdFaceLipsResponse != null) {
                String responseCode = getAvdFaceLipsResponse.code;
                result = getAvdFaceLipsResponse.result;
                if (responseCode.equals("0")) {
                    if (result == null) {
                        WLogger.w("FaceReadFragment", "result is null!");
                        showRetryDialog(getStringRes(R.string.wbcf_network_fail), getStringRes(R.string.wbcf_network_error), "WBFaceErrorDomainGetInfoServer", "31200", "result\u4e3a\u7a7a");
                    } else {
                        lipStr = result.lips;
                        WLogger.d("FaceReadFragment", "get lipstr: " + lipStr);
                        // Spaces are removed so that, for example, "1 2 3 4" becomes "1234" and
                        // passes the length-4 check in startBigNumShow.
                        if (lipStr != null) {
                            lipStr = lipStr.replaceAll(" ", "");
                        }
                        WLogger.d("FaceReadFragment", "new lipstr: " + lipStr);
                        // Stored in the SDK even when null or empty; the check below then opens
                        // the retry dialog for that case.
                        verifySdk.setLipString(lipStr);
                        if (lipStr == null || lipStr.length() == 0) {
                            WLogger.e("FaceReadFragment", "lipStr error,is null!");
                            showRetryDialog(getStringRes(R.string.wbcf_network_fail), getStringRes(R.string.wbcf_lips_fail), "WBFaceErrorDomainGetInfoServer", getAvdFaceLipsResponse.code, getAvdFaceLipsResponse.msg + "lipStr == null or lipStr.length() == 0");
                        }
                    }
                } else {
                    WLogger.w("FaceReadFragment", "baseResponse code:" + getAvdFaceLipsResponse.code + "; Msg: " + getAvdFaceLipsResponse.msg);
                    showRetryDialog(getStringRes(R.string.wbcf_network_fail), getStringRes(R.string.wbcf_network_error), "WBFaceErrorDomainGetInfoServer", getAvdFaceLipsResponse.code, getAvdFaceLipsResponse.msg);
                }
            } else {
                WLogger.w("FaceReadFragment", "baseResponse is null!");
                showRetryDialog(getStringRes(R.string.wbcf_network_fail), getStringRes(R.string.wbcf_network_error), "WBFaceErrorDomainGetInfoServer", "31200", "baseResponse is null!");
            }
            // the ready animation may already be over; then the digits start now
            if (isReadyAndHasLips()) {
                WLogger.d("FaceReadFragment", "Ready animation finished");
                startBigNumShow();
            }
        }

        @Override
        public void onFailed(WeReq weReq, int errorType, int errorCode, String errorMessage, IOException e) {
            WLogger.d("FaceReadFragment", "startRequestLips failed:" + errorMessage);
            // No paused check here: the retry dialog is opened whether or not the page is in the
            // foreground.
            hasLips = true;
            if (readyShowEnded && null != logoProgressDialog) {
                logoProgressDialog.dismissAllowingStateLoss();
            }
            showRetryDialog(getStringRes(R.string.wbcf_network_fail), getStringRes(R.string.wbcf_request_fail), "WBFaceErrorDomainGetInfoNetwork", "31100", "code=" + errorCode + ",msg=" + errorMessage);

        }
    };


    /**
     * Called from onResume; getView() must be non-null by then. Focus is requested so back key
     * events reach this listener.
     */
    public final void setupBackKeyListener() {
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is consumed; the key-down returns false, so the single
                // press counts once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Marks the SDK as finished before the listener gets the cancel result with
                    // code 41000.
                    verifySdk.setIsFinishedVerify(true);
                    if (verifySdk.getWbFaceVerifyResultListener() != null) {
                        StatReporter.trackEvent(getActivity().getApplicationContext(), "num_facepage_exit_self", "\u624b\u673a\u8fd4\u56de\u952e", null);
                        WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                        wbFaceVerifyResult.setIsSuccess(false);
                        wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
                        wbFaceVerifyResult.setSign(null);
                        WbFaceError wbFaceError = new WbFaceError();
                        wbFaceError.setDomain("WBFaceErrorDomainNativeProcess");
                        wbFaceError.setCode("41000");
                        wbFaceError.setDesc("\u7528\u6237\u53d6\u6d88");
                        wbFaceError.setReason("\u624b\u673a\u8fd4\u56de\u952e\uff1a\u7528\u6237\u9a8c\u8bc1\u4e2d\u53d6\u6d88");
                        wbFaceVerifyResult.setError(wbFaceError);
                        verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
                    }
                    if (null != dialog) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (FaceReadFragment.this.getActivity() != null) {
                        FaceReadFragment.this.getActivity().finish();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * Goes through the shared resultInfo, so the code and message are those of the latest caller.
     */
    public final void reportError(final int errorCode, final String errorMsg) {
        resultInfo.setCode(errorCode);
        resultInfo.setMsg(errorMsg);
        WLogger.e(TAG, errorMsg);
        handleErrorResult(resultInfo);

    }

    /**
     * Codes: -21/-20 record start/stop failed, -10 bad video file size, -1/-2 camera failure.
     */
    public void handleErrorResult(ErrorInfo errorInfo) {
        // Without an activity it returns before changing the step, so the flow is left where it
        // was.
        if (null == this.getActivity()) {
            return;
        }
        // Setting FINISHED first makes startRecord, startUploadStep and startUploadTimer return
        // early if they are reached afterwards.
        faceVerifyStatus.setCurrentStep(FaceVerifyStatus.Step.FINISHED);
        ErrorInfo error = errorInfo;
        // -21 and -20 become 41004 for record start or stop failure, -10 becomes 41006 for a bad
        // file size, and -1 and -2 become 41003 with the camera-permission message; each sets
        // isRetry to "0".
        switch (error.getCode()) {
            case -21:
            case -20:
                StatReporter.trackEvent(getActivity().getApplicationContext(), "num_media_record_failed", error.getMsg(), null);
                faceCode = "41004";
                faceMsg = "media record failed," + error.getMsg();
                errorShowMsg = "\u89c6\u9891\u5f55\u5236\u5931\u8d25";
                isRetry = "0";
                break;
            case -10:
                StatReporter.trackEvent(getActivity().getApplicationContext(), "num_file_size_error", "\u89c6\u9891\u5927\u5c0f\u4e0d\u6ee1\u8db3\u8981\u6c42\uff1a" + error.getMsg(), null);
                faceCode = "41006";
                faceMsg = "FILE_SIZE_ERROR," + error.getMsg();
                errorShowMsg = "\u89c6\u9891\u5927\u5c0f\u4e0d\u6ee1\u8db3\u8981\u6c42";
                isRetry = "0";
                break;
            case -2:
            case -1:
                if (!cameraStarted) {
                    StatReporter.trackEvent(getActivity().getApplicationContext(), "num_camera_init_failed", error.getMsg(), null);
                    faceCode = "41003";
                    faceMsg = "open/preview failed," + error.getMsg();
                    errorShowMsg = getStringRes(R.string.wbcf_open_camera_permission);
                    isRetry = "0";
                } else {
                    WLogger.w(TAG, "restart camera error");
                    StatReporter.trackEvent(getActivity().getApplicationContext(), "num_restart_camera_error", error.getMsg(), null);
                    faceCode = "41003";
                    faceMsg = "restart camera error," + error.getMsg();
                    errorShowMsg = getStringRes(R.string.wbcf_open_camera_permission);
                    isRetry = "0";
                }
                break;
            // Any other code, 0 included, only marks cameraStarted and returns without reporting
            // anything.
            default:
                cameraStarted = true;
                return;
        }
        WLogger.e(TAG, errorShowMsg + ": " + error.getMsg());
        // Local failures always use the native-process domain, which makes failToResultPage pass
        // errorShowMsg as the shown text.
        reportNativeError("WBFaceErrorDomainNativeProcess");
    }

    /**
     * Switches to the UI thread before leaving for the result page.
     */
    public final void reportNativeError(final String domain) {
        // failToResultPage touches the activity and fragments, so it is posted to the UI thread
        // instead of running on the caller's thread.
        WLogger.d(TAG, "camera fail, need trans thread");
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                failToResultPage(domain);
            }
        });
    }


    /**
     * API levels 12 to 18 get a single visibility call on the decor view; 19 and later hide the
     * navigation and status bars with sticky immersive mode. Lower levels are left unchanged.
     */
    public void setFullscreenUi() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getActivity().getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getActivity().getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Plays only when the SDK has voice enabled. Each call makes a one-stream SoundPool on the
     * system stream and loads the raw resource; playback starts from PlayVoiceListener once
     * loading completes, not here.
     */
    public void playVoice(int resId) {
        WLogger.d("FaceReadFragment", "PlayVoice IN");
        if (null == getActivity()) {
            return;
        }
        if (verifySdk.isPlayVoice()) {
            WLogger.d("FaceReadFragment", "PlayVoice IN");
            try {
                soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 1);

                soundId = soundPool.load(getActivity().getApplicationContext(), resId, 1);
                soundPool.setOnLoadCompleteListener(new PlayVoiceListener(soundId));
            } catch (Exception e) {
                e.printStackTrace();
                WLogger.e(TAG, "playVoice exception:" + e.toString());
            }

        } else {
            WLogger.d("FaceReadFragment", "Dont PlayVoice");
        }
    }

    /**
     * Plays the id captured at construction rather than the sampleId passed in, at full volume on
     * both channels, priority 1, no loop and normal rate; the load status isn't checked.
     */
    public static final class PlayVoiceListener implements SoundPool.OnLoadCompleteListener {

        public int soundId;

        public PlayVoiceListener(int soundId) {
            this.soundId = soundId;
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            WLogger.d("FaceReadFragment", "PlayVoice BEGIN");
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Called from onPause, onStop, onDestroy, upload and finished; after release the field is
     * nulled so a repeat call skips the block.
     */
    public final void releaseSound() {
        if (null != soundPool && soundId > 0) {
            soundPool.stop(soundId);
            soundPool.release();
            soundPool.setOnLoadCompleteListener(null);
            soundPool = null;
        }
    }

    /**
     * Resets the page for a new round, also after a retry: prompt text and colors by color mode,
     * reading views hidden, stars opaque, words transparent and digitIndex back to 0.
     */
    @Override
    public boolean preview() {
        WLogger.i(TAG, "preview");
        playVoice(R.raw.wbcf_keep_face_in);
        if (isTryAgain) {
            setFullscreenUi();
        }
        // Clearing the field lets the next failure build a fresh retry dialog with its own texts
        // instead of reusing the old one.
        if (null != dialog) {
            dialog = null;
        }
        commandText.setText(R.string.wbcf_light_keep_face_in);
        if (verifySdk.getColorMode().equals("white")) {
            commandText.setTextColor(getColorRes(R.color.wbcf_sdk_base_blue));
            previewLayout.getHeadBorderView().setBorderColor(Color.parseColor("#80ffffff"));
        } else {
            commandText.setTextColor(getColorRes(R.color.wbcf_white));
            previewLayout.getHeadBorderView().setBorderColor(Color.parseColor("#b3ffffff"));
        }
        bigNumText.setVisibility(View.GONE);

        unreadWordLayout.setVisibility(View.GONE);
        readyTextImage.setVisibility(View.GONE);
        readyTextChanged.setVisibility(View.GONE);
        readingGif.setVisibility(View.INVISIBLE);

        for (int i = 0; i < starImages.size(); i++) {
            starImages.get(i).setAlpha(1.0f);
        }
        // The four word views are added to the list on each call and fetched by id each time.
        wordTexts.add((TextView) findView(R.id.avd_faceWord0));
        wordTexts.add((TextView) findView(R.id.avd_faceWord1));
        wordTexts.add((TextView) findView(R.id.avd_faceWord2));
        wordTexts.add((TextView) findView(R.id.avd_faceWord3));

        for (int i = 0; i < wordTexts.size(); i++) {
            wordTexts.get(i).setAlpha(0.0f);
        }

        digitIndex = 0;
        // Only builds the animators for digit 0; nothing plays until startBigNumShow sends message
        // 200.
        startBigNumAnim();
        return true;
    }

    @Override
    public boolean findFace() {
        WLogger.i(TAG, "findFace");
        // Only the border color changes here; the detector sets the tip text and colors through
        // the callback methods below.
        updateHeadBorderColor();
        return false;
    }

    @Override
    public boolean readNum() {
        WLogger.i(TAG, "readNum");
        // Clearing both gate flags makes a retry wait again for a fresh countdown and fresh lips
        // before the digits start.
        readyAnimDone = false;
        hasLips = false;
        playVoice(R.raw.wbcf_read_loudly);
        commandText.setText(R.string.wbcf_read_num);

        // Reads the theme's wbcfSdkBaseBlue attribute and falls back to Color.BLUE when it is not
        // defined.
        commandText.setTextColor(getActivity().obtainStyledAttributes(new int[]{R.attr.wbcfSdkBaseBlue}).getColor(0, Color.BLUE));
        updateHeadBorderColor();

        // The 3.5 s countdown runs alongside whichever lips source is chosen below;
        // isReadyAndHasLips joins the two.
        startReadyShow();

        // With compare type "none" it falls through to requestLips(false). Otherwise a first
        // attempt reuses lips already in the SDK or requests them with isShow true, and a retry
        // requests them with isShow false.
        if (verifySdk.getCompareType().equals("none")) {
            WLogger.d("FaceReadFragment", "\u4ec5\u8fdb\u884c\u6d3b\u4f53\u68c0\u6d4b\uff0c\u9700\u8981\u91cd\u65b0\u62c9\u53d6\u5507\u8bed");

        } else if (!isTryAgain) {
            // the lips may already have been fetched at login
            if (verifySdk.getLipString() != null) {
                WLogger.d("FaceReadFragment", "Login already has lips!");
                onLipsReady();
                return false;
            }
            WLogger.d("FaceReadFragment", "Oops! Login didnt get lips!Try again!");
            requestLips(true);
            return false;
        }
        requestLips(false);
        return false;
    }

    /**
     * Turns the page into the waiting state and starts the wave before checking the recorded file,
     * which begins the upload when the size is acceptable.
     */
    @Override
    public boolean upload() {
        releaseSound();
        WLogger.i(TAG, "upload");
        backgroundLayout.setVisibility(View.GONE);
        readingGif.setVisibility(View.GONE);
        unreadWordLayout.setVisibility(View.GONE);
        commandText.setText("\u9a8c\u8bc1\u4e2d");
        commandText.setTextColor(getColorRes(R.color.wbcf_white));
        commandText.setVisibility(View.VISIBLE);
        updateHeadBorderColor();
        previewLayout.getDynamicWave().setVisibility(View.VISIBLE);
        // The wave starts at the space below the head border and ends at the border's height; for
        // example, a layout 1000 px tall with border top 200 and bottom 600 gives init 400 and end
        // 400.
        float top = (previewLayout.getHeadBorderRect().top);
        float bottom = previewLayout.getHeadBorderRect().bottom;
        float height = previewLayout.getHeight();
        float init = height - bottom;
        float end = bottom - top;
        WLogger.d("FaceReadFragment", "top=" + top + ";bottom=" + bottom + ";height=" + height + ";init=" + init + ";end =" + end);
        previewLayout.getDynamicWave().setInitHeight(init);
        previewLayout.getDynamicWave().setEndHeight(end);
        previewLayout.getDynamicWave().startWave(5000, 0.4f);
        checkRecordFile();
        return false;
    }

    /**
     * Frames reach the detector only during FINDFACE; during UPLOAD the first frame is turned into
     * the blurred background once, and other steps ignore frames.
     */
    public final void onPreviewFrame(f.x.b.b.l.a_2 photoFrame) {
        if (null != faceVerifyStatus.getCurrentStep()) {
            if (faceVerifyStatus.getCurrentStep().equals(FaceVerifyStatus.Step.FINDFACE)) {
                faceDetector.detect(photoFrame.a(), previewWidth, previewHeight);
            }
            if (faceVerifyStatus.getCurrentStep().equals(FaceVerifyStatus.Step.UPLOAD) && !hasBlurred) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    showLastPic(photoFrame.a());
                } else {
                    WLogger.e(TAG, "android version is below 17! CANT BLUR!");
                }
                // Set even below API 17, where no blur is drawn, so later UPLOAD frames don't try
                // again.
                hasBlurred = true;
            }

        } else {
            WLogger.e(TAG, "faceVerifyStatus.getmCurrentStep()=null");
        }
    }

    @Override
    public boolean finished() {
        WLogger.i(TAG, "finished!");
        releaseSound();
        return false;
    }

    /**
     * The FaceVerifyConfig tag picks the frame transform: 7 rotates by 270 and mirrors, 6 rotates
     * by 90, 5 rotates by 90 and mirrors, and 1 uses the frame as is. Any other tag draws no
     * background.
     */
    public final void showLastPic(byte[] data) {
        WLogger.d(TAG, "showLastPic");
        Bitmap bitmap;
        switch (FaceVerifyConfig.getInstance().getTag()) {
            case 7:
                WLogger.d(TAG, "showLastPic ROTATE_CLOCKWISE_270_MIRROR");
                byte[] bytes1 = Nv21Rotator.rotateDegree270(data, previewWidth, previewHeight);

                bitmap = decodeToBitmap(bytes1);
                if (null != bitmap) {
                    Matrix matrix = new Matrix();
                    // A -1 x scale flips the image left to right; createBitmap applies it with
                    // filtering before the blur.
                    matrix.postScale(-1, 1); // mirror horizontally
                    Bitmap mirroredBitmap =
                            Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    bitmap = BlurUtil.blur(getActivity().getApplicationContext(), mirroredBitmap);
                    if (null != bitmap) {
                        showBlurBackground(bitmap);
                    } else {
                        WLogger.e(TAG, "showLastPic blur is null");
                    }
                } else {
                    WLogger.e(TAG, "onPreviewFrame bitmap is null");
                }
                break;
            case 6:
                WLogger.d(TAG, "showLastPic ROTATE_CLOCKWISE_90");
                byte[] bytes = Util.rotateNV21Degree90(data, previewWidth, previewHeight);

                bitmap = decodeToBitmap(bytes);

                if (null != bitmap) {
                    bitmap = BlurUtil.blur(getActivity().getApplicationContext(), bitmap);
                    if (null != bitmap) {
                        showBlurBackground(bitmap);
                    } else {
                        WLogger.e(TAG, "showLastPic blur is null");
                    }
                } else {
                    WLogger.e(TAG, "onPreviewFrame bitmap is null");
                }
                break;
            case 5:
                WLogger.d(TAG, "showLastPic ROTATE_CLOCKWISE_90_MIRROR");
                byte[] bytes2 = Util.rotateNV21Degree90(data, previewWidth, previewHeight);

                bitmap = decodeToBitmap(bytes2);

                if (null != bitmap) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(-1, 1); // mirror horizontally
                    Bitmap mirroredBitmap =
                            Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    bitmap = BlurUtil.blur(getActivity().getApplicationContext(), mirroredBitmap);
                    if (null != bitmap) {
                        showBlurBackground(bitmap);
                    } else {
                        WLogger.e(TAG, "showLastPic blur is null");
                    }
                } else {
                    WLogger.e(TAG, "onPreviewFrame bitmap is null");
                }
                break;
            case 1:
                WLogger.d(TAG, "showLastPic ROTATE_CLOCKWISE_0");
                bitmap = decodeToBitmap(data);

                if (null != bitmap) {
                    bitmap = BlurUtil.blur(getActivity().getApplicationContext(), bitmap);
                    if (null != bitmap) {
                        showBlurBackground(bitmap);
                    } else {
                        WLogger.e(TAG, "showLastPic blur is null");
                    }
                } else {
                    WLogger.e(TAG, "onPreviewFrame bitmap is null");
                }
                break;
        }
    }

    /**
     * Converts an NV21 frame to a bitmap through JPEG.
     */
    public final Bitmap decodeToBitmap(byte[] data) {
        // Compresses the whole frame to JPEG at quality 90 and decodes it back; the width passed
        // is previewHeight, so a 640 x 480 preview yields a bitmap 480 wide and 640 tall. Callers
        // check for a null bitmap.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.reset();
        Rect rect = new Rect(0, 0, getPreviewHeight(), getPreviewWidth());
        new YuvImage(data, ImageFormat.NV21, getPreviewHeight(), getPreviewWidth(), null).compressToJpeg(rect, 90, stream);
        Bitmap bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
        try {
            // Closing a ByteArrayOutputStream has no effect; the catch exists only because close()
            // declares IOException.
            stream.reset();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The background views are updated inside a posted runnable, so callers may pass the bitmap
     * from any thread.
     */
    public void showBlurBackground(final Bitmap blurBitmap) {
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewLayout.setBlurImageView(blurBitmap);
                previewLayout.showBlurImage();
            }
        });


    }

    /**
     * Ends the verification as cancelled when the home key is pressed.
     */
    public static class HomeKeyListener implements HomeKeyMonitor.OnHomeKeyListener {
        /**
         * These hold the references passed to the constructor; a later assignment to the
         * fragment's dialog field is not seen here.
         */
        public WbCloudFaceVerifySdk verifySdk;
        public TipDialog dialog;
        public Activity activity;
        public FaceVerifyStatus verifyStatus;

        public HomeKeyListener(WbCloudFaceVerifySdk verifySdk, TipDialog dialog, Activity activity, FaceVerifyStatus verifyStatus) {
            this.verifySdk = verifySdk;
            this.dialog = dialog;
            this.activity = activity;
            this.verifyStatus = verifyStatus;
        }

        /**
         * Sets FINISHED, marks the SDK finished, reports the cancel result with code 41000 when a
         * listener is set, dismisses the held dialog and finishes the activity.
         */
        @Override
        public void onHomePressed() {
            WLogger.e(TAG, "onHomePressed");
            StatReporter.trackEvent(activity.getApplicationContext(), "num_facepage_exit_self", "\u70b9\u51fbhome\u952e", null);
            verifyStatus.setCurrentStep(FaceVerifyStatus.Step.FINISHED);
            verifySdk.setIsFinishedVerify(true);
            if (verifySdk.getWbFaceVerifyResultListener() != null) {
                WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                wbFaceVerifyResult.setIsSuccess(false);
                wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
                wbFaceVerifyResult.setSign(null);
                WbFaceError wbFaceError = new WbFaceError();
                wbFaceError.setDomain("WBFaceErrorDomainNativeProcess");
                wbFaceError.setCode("41000");
                wbFaceError.setDesc("\u7528\u6237\u53d6\u6d88");
                wbFaceError.setReason("\u624b\u673ahome\u952e\uff1a\u7528\u6237\u9a8c\u8bc1\u4e2d\u53d6\u6d88");
                wbFaceVerifyResult.setError(wbFaceError);
                verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
            }
            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
            activity.finish();
        }

        @Override
        public void onHomeLongPressed() {
            WLogger.e(TAG, "onHomeLongPressed");
        }
    }

    /**
     * Same cancel result as the back key, but it also sets the FINISHED step before reporting.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.wbcf_back_rl) {
            WLogger.d(TAG, "onLeftClick() ");
            faceVerifyStatus.setCurrentStep(FaceVerifyStatus.Step.FINISHED);
            verifySdk.setIsFinishedVerify(true);
            if (verifySdk.getWbFaceVerifyResultListener() != null) {
                StatReporter.trackEvent(getActivity().getApplicationContext(), "num_facepage_exit_self", "\u5de6\u4e0a\u89d2\u8fd4\u56de", null);
                WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                wbFaceVerifyResult.setIsSuccess(false);
                wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
                wbFaceVerifyResult.setSign(null);
                WbFaceError wbFaceError = new WbFaceError();
                wbFaceError.setDomain("WBFaceErrorDomainNativeProcess");
                wbFaceError.setCode("41000");
                wbFaceError.setDesc("\u7528\u6237\u53d6\u6d88");
                wbFaceError.setReason("\u5de6\u4e0a\u89d2\u8fd4\u56de\u952e\uff1a\u7528\u6237\u9a8c\u8bc1\u4e2d\u53d6\u6d88");
                wbFaceVerifyResult.setError(wbFaceError);
                verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
            }
            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        WLogger.i(TAG, "onConfigurationChanged");
        // Runs only when weCamera.a() is true, then calls d and b in the same order that onStop
        // and onStart use them.
        if (weCamera.a()) {
            weCamera.d();
            weCamera.b();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        WLogger.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them isTryAgain stays false.
        if (null != this.getArguments()) {
            isTryAgain = this.getArguments().getBoolean("isTryAgain");
            WLogger.d(TAG, "isTryAgain =" + isTryAgain);
        }

        verifySdk = WbCloudFaceVerifySdk.getInstance();

        // The status object gets this fragment as its callback, so step changes are handled by the
        // overridden methods here.
        faceVerifyStatus = new FaceVerifyStatus(this);

        StatReporter.trackEvent(getActivity().getApplicationContext(), "num_facepage_enter", null, null);

        mHomeKeyMonitor = new HomeKeyMonitor(getActivity().getApplicationContext());
        // The listener receives the dialog field's value at this moment, before any dialog has
        // been built.
        mHomeKeyMonitor.setOnHomeKeyListener(new HomeKeyListener(verifySdk, dialog, getActivity(), faceVerifyStatus));

        // load the face model, from the given location or from assets
        String ytModelLoc = verifySdk.getYtModelLoc();
        boolean initResult;
        // A model location from the SDK takes priority; otherwise the model bundled in assets is
        // loaded.
        if (null != ytModelLoc) {
            WLogger.d(TAG, "YTModelLoc=" + ytModelLoc);
            initResult = YTUtils.initModel(getActivity().getApplicationContext(), ytModelLoc);
        } else {
            WLogger.d(TAG, "use assets YTModelLoc");
            initResult = YTUtils.initModel(getActivity().getApplicationContext());
        }
        // A failed model load reports code 41012 and finishes the activity; onCreate itself then
        // returns normally.
        if (!initResult) {
            StatReporter.trackEvent(getActivity().getApplicationContext(), "num_returnresult", "\u521d\u59cb\u5316\u6a21\u578b\u5931\u8d25", null);
            faceVerifyStatus.setCurrentStep(FaceVerifyStatus.Step.FINISHED);
            verifySdk.setIsFinishedVerify(true);
            if (verifySdk.getWbFaceVerifyResultListener() != null) {
                WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                wbFaceVerifyResult.setIsSuccess(false);
                wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
                wbFaceVerifyResult.setSign(null);
                WbFaceError wbFaceError = new WbFaceError();
                wbFaceError.setDomain("WBFaceErrorDomainNativeProcess");
                wbFaceError.setCode("41012");
                wbFaceError.setDesc("\u521d\u59cb\u5316\u6a21\u578b\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                wbFaceError.setReason("\u521d\u59cb\u5316\u6a21\u578b\u5931\u8d25");
                wbFaceVerifyResult.setError(wbFaceError);
                verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
            }


            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
            if (FaceReadFragment.this.getActivity() != null) {
                FaceReadFragment.this.getActivity().finish();
            }

        }
    }

    /**
     * The stars are added in index order 0 to 3, matching the word views that preview() adds.
     */
    public final void bindViews() {
        unreadWordLayout = (RelativeLayout) findView(R.id.avd_unReadWord);
        readyTextImage = (ImageView) findView(R.id.avd_ready_text);
        readyTextChanged = (ImageView) findView(R.id.avd_ready_text_changed);
        bigNumText = (TextView) findView(R.id.ivReadingWord);
        readingGif = (ImageView) findView(R.id.avd_reading_gif);
        backgroundLayout = (RelativeLayout) findView(R.id.avd_background_main);
        starImages.add((ImageView) findView(R.id.avd_faceStar0));
        starImages.add((ImageView) findView(R.id.avd_faceStar1));
        starImages.add((ImageView) findView(R.id.avd_faceStar2));
        starImages.add((ImageView) findView(R.id.avd_faceStar3));
    }

    /**
     * Views come first because initCamera needs cameraView, and the detector before the camera
     * because the camera-opened callback sets the detector's preview width.
     */
    public final void initPreview() {
        initPreviewViews();
        initAiDetector();
        initCamera();
    }

    public final void initPreviewViews() {
        previewLayout = (PreviewFrameLayout) findView(R.id.avd_previewLayout);
        if (FaceVerifyConfig.getInstance().displayInfoInUI()) {
            previewLayout.getHeadBorderView().setShowInfo(true);
        }
        headBorderView = previewLayout.getHeadBorderView();
        headBorderView.setMaskColor(Color.parseColor("#ffffff"));
        // 1.3333333333333333 is a 4:3 aspect ratio, the same as the initial 640 x 480 preview size
        // set below.
        previewLayout.setAspectRatio(1.3333333333333333);
        tipHeightView = findView(R.id.avd_tipHeight);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipHeightView.getLayoutParams();
        int left = tipHeightView.getLeft();
        int top = HeadBorderView.getBorderRect(getActivity()).top;
        WLogger.d("test", "origin top=" + top);
        // move the tip slightly above the head border
        int distance = (int) (top * 0.11F);
        int finalTop = top - distance;
        WLogger.d("test", "distance=" + distance + "; final top=" + finalTop);
        layoutParams.setMargins(left, finalTop, tipHeightView.getRight(), tipHeightView.getBottom());
        tipHeightView.setLayoutParams(layoutParams);
        commandText = (TextView) findView(R.id.avd_face_command);
        backView = (ImageView) findView(R.id.wbcf_avd_back_iv);
        if (verifySdk.getColorMode().equals("white")) {
            previewLayout.getHeadBorderView().setOuterColor(Color.parseColor("#ffffff"));
            Drawable drawable = d.f.c.l.a_2.h(d.f.b.a_2.c(getActivity(), R.mipmap.wbcf_back)).mutate();
            d.f.c.l.a_2.b(drawable, Color.parseColor("#171A23"));
            backView.setImageDrawable(drawable);
        }
        headBorderView.setMaskColor(Color.parseColor("#ffffff"));
        // Initial size only; the camera-opened callback replaces it with the real preview size
        // through updatePreviewSize.
        previewLayout.setPreviewSize(640, 480);
        cameraView = previewLayout.getCameraView();
        resultInfo.reset();
    }

    /**
     * The detector shares faceVerifyStatus with the fragment and reports back through this
     * fragment's FaceDetectCallback methods; onStop later stops it and detaches the callback.
     */
    public final void initAiDetector() {
        faceDetector = new FaceDetector(getActivity().getApplicationContext(), null);
        faceDetector.setVerifyStatus(faceVerifyStatus);
        faceDetector.setDetectCallback(this);
        faceDetector.init();
    }

    public final void startCameraThread() {
        WLogger.d(TAG, "Start Detect Thread!");
        // Creates the thread only once, so repeated upload attempts reuse the same looper.
        if (null == cameraThread) {
            WLogger.e(TAG, "start camera thread");
            cameraThread = new HandlerThread("CameraBackground");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
    }

    /**
     * The video path is read inside the runnable, one second after posting; without a camera
     * handler nothing is posted and no upload happens.
     */
    public final void uploadVideoDelayed() {
        Handler handler = this.cameraHandler;
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String videoPath = verifySdk.getVideoPath();
                    uploadFaceVideo(videoPath);
                }
            }, 1000L);
        }
    }


    /**
     * Returns without reporting when the activity is gone or finishing. Otherwise the SDK's
     * show-success setting picks the result fragment with the result bundle or a listener callback
     * carrying sign, liveRate and similarity, followed by finishing the activity.
     */
    public final void showSuccessResult() {
        if (null == getActivity()) {
            WLogger.d(TAG, "successToResultPage Activity is null");
            return;
        }
        if (getActivity().isFinishing()) {
            WLogger.d(TAG, "successToResultPage Activity is finishing!");
            return;
        }
        WLogger.d(TAG, "successToResultPage");
        StatReporter.trackEvent(getActivity().getApplicationContext(), "num_returnresult", "\u5237\u8138\u6210\u529f", null);
        if (verifySdk.isShowSuccessPage()) {
            resultBundle.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS", true);
            resultBundle.putBoolean("faceLocalError", false);
            resultBundle.putString("faceCode", faceCode);
            resultBundle.putString("faceMsg", faceMsg);
            resultBundle.putString("sign", sign);
            resultBundle.putString("isRetry", isRetry);
            resultBundle.putString("liveRate", liveRate);
            resultBundle.putString("similiraty", similarity);
            ((FaceVerifyActivity) this.getActivity()).switchFragment(FaceVerifyActivity.FragmentType.FaceResultFragment, resultBundle);

        } else {
            verifySdk.setIsFinishedVerify(true);
            if (verifySdk.getWbFaceVerifyResultListener() != null) {
                WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                wbFaceVerifyResult.setIsSuccess(true);
                wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
                wbFaceVerifyResult.setSign(sign);
                wbFaceVerifyResult.setLiveRate(liveRate);
                wbFaceVerifyResult.setSimilarity(similarity);
                wbFaceVerifyResult.setError(null);
                verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
            }

            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
            if (FaceReadFragment.this.getActivity() != null) {
                FaceReadFragment.this.getActivity().finish();
            }
        }
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * error, onBlur, onWait and onIdle do no work here and return false.
     */
    @Override
    public boolean error() {
        return false;
    }

    @Override
    public boolean onBlur() {
        return false;
    }

    @Override
    public boolean onWait() {
        return false;
    }

    @Override
    public boolean onIdle() {
        return false;
    }

    /**
     * Reports code 41007 with the current sign, dismisses any dialog and finishes the activity.
     */
    @Override
    public boolean onTimeout() {
        verifySdk.setIsFinishedVerify(true);
        if (verifySdk.getWbFaceVerifyResultListener() != null) {
            WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
            wbFaceVerifyResult.setIsSuccess(false);
            wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
            wbFaceVerifyResult.setSign(sign);
            WbFaceError wbFaceError = new WbFaceError();
            wbFaceError.setDomain("WBFaceErrorDomainNativeProcess");
            wbFaceError.setCode("41007");
            wbFaceError.setDesc("\u672a\u68c0\u6d4b\u5230\u4eba\u8138\uff0c\u8bf7\u786e\u4fdd\u4eba\u8138\u6b63\u5bf9\u6846\u5185");
            wbFaceError.setReason("\u9884\u68c0\u6d4b\u4eba\u8138\u8d85\u65f6");
            wbFaceVerifyResult.setError(wbFaceError);
            verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
        }
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        if (FaceReadFragment.this.getActivity() != null) {
            FaceReadFragment.this.getActivity().finish();
        }
        return false;
    }

    /**
     * Reports code 41010 with a null sign, then dismisses any dialog and finishes like the timeout
     * path.
     */
    @Override
    public boolean onProhibited() {
        verifySdk.setIsFinishedVerify(true);
        if (verifySdk.getWbFaceVerifyResultListener() != null) {
            WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
            wbFaceVerifyResult.setIsSuccess(false);
            wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
            wbFaceVerifyResult.setSign(null);
            WbFaceError wbFaceError = new WbFaceError();
            wbFaceError.setDomain("WBFaceErrorDomainNativeProcess");
            wbFaceError.setCode("41010");
            wbFaceError.setDesc("\u98ce\u9669\u63a7\u5236\u8d85\u51fa\u6b21\u6570");
            wbFaceError.setReason("\u98ce\u9669\u63a7\u5236\u8d85\u51fa\u6b21\u6570");
            wbFaceVerifyResult.setError(wbFaceError);
            verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
        }
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        if (FaceReadFragment.this.getActivity() != null) {
            FaceReadFragment.this.getActivity().finish();
        }
        return false;
    }

    /**
     * Waits until the recorder has stopped (at most a few checks) before uploading.
     */
    public final void checkRecordFinished() {
        WLogger.i(TAG, "checkRecordIsFinished! checkIsRecordStoppedNum=" + stopCheckCount);
        if (cameraAdapter.b()) {
            // While cameraAdapter.b() is true and the count is at most 5, the check is repeated
            // 250 ms later on the UI thread.
            if (stopCheckCount <= 5) {
                ThreadOperate.runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        checkRecordFinished();
                        stopCheckCount++;
                    }
                }, 250L);
                return;
            }
            WLogger.i(TAG, "error: media record do not finish, but check start==========");
        }

        // Reached either when cameraAdapter.b() is false or after the retries run out; in both
        // cases the flow moves to the upload step.
        startUploadStep();
    }


    /**
     * Does nothing once FINISHED; otherwise sets UPLOAD, the step that upload() and the blur
     * branch of onPreviewFrame belong to.
     */
    public final void startUploadStep() {
        if (faceVerifyStatus.getCurrentStep().equals(FaceVerifyStatus.Step.FINISHED)) {
            WLogger.d(TAG, "On finish Step,No more works!");
            return;
        }
        faceVerifyStatus.setCurrentStep(FaceVerifyStatus.Step.UPLOAD);
    }


    @Override
    public void onResume() {
        super.onResume();
        WLogger.d("FaceReadFragment", "onResume");
        isPaused = false;
        // Both the key listener and the home-key watch are set up again on each resume because
        // onPause stops the watch.
        setupBackKeyListener();

        if (null != mHomeKeyMonitor) {
            mHomeKeyMonitor.startWatch();
        }
        timeoutGuard.start(getActivity().getApplicationContext());
        FaceVerifyStatus.Step currentStep = faceVerifyStatus.getCurrentStep();
        // After only a pause, such as behind a dialog, the round restarts from PREVIEW; after
        // onStop the step is FINISHED and stays so.
        if (null == currentStep || !currentStep.equals(FaceVerifyStatus.Step.FINISHED)) {
            faceVerifyStatus.setCurrentStep(FaceVerifyStatus.Step.PREVIEW);
        } else {
            WLogger.e("FaceReadFragment", "already finished!");
        }

    }


    /**
     * Directory for the recorded video, created on demand.
     */
    public final String getVideoDir() {
        File mediaStorageDir = new File(getActivity().getFilesDir().getPath() + File.separator + "openaccount");

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            WLogger.i(TAG, "failed to createAdapter media dir!");
            return null;
        }

        return mediaStorageDir.getPath();
    }

    public final void startRecord() {
        // Skips recording once the flow is FINISHED, for example after the retry dialog or an
        // error.
        if (faceVerifyStatus.getCurrentStep().equals(FaceVerifyStatus.Step.FINISHED)) {
            WLogger.d(TAG, "On finish Step,No more works!");
            return;
        }
        // Listeners are attached only when cameraAdapter.b() is false. The start listener maps
        // failure to -21, and the stop listener always calls weCamera.e and weCamera.c before
        // mapping failure to -20.
        if (!cameraAdapter.b()) {
            f.x.b.b.n.d_2 recorder = cameraAdapter.e();
            recorder.a(new f.x.b.b.n.g_2() {
                @Override
                public void a(f.x.b.b.n.f_2 result) {
                    if (result.a()) {
                        WLogger.d("kestrel", "\u542f\u52a8\u5f55\u5236ok");
                    } else {
                        WLogger.e("kestrel", "\u542f\u52a8\u5f55\u5236\u5931\u8d25");
                        resultInfo.setCode(-21);
                        resultInfo.setMsg("\u542f\u52a8\u5f55\u5236\u5931\u8d25");
                        handleErrorResult(resultInfo);
                    }
                }
            });
            recorder.a(new h_2() {
                @Override
                public void b(f.x.b.b.n.f_2 result) {
                    if (result.a()) {
                        WLogger.d("kestrel", "\u7ed3\u675f\u5f55\u5236ok");
                        weCamera.e();
                        weCamera.c();
                    } else {
                        WLogger.e("kestrel", "\u7ed3\u675f\u5f55\u5236\u5931\u8d25");
                        weCamera.e();
                        weCamera.c();
                        resultInfo.setCode(-20);
                        resultInfo.setMsg("\u5f55\u5236\u5931\u8d25");
                        handleErrorResult(resultInfo);
                    }
                }
            });
        }
        WLogger.i("kestrel", "startRecord");
    }

    /**
     * Builds the front camera with error, frame and log callbacks, selectors for fps, focus and
     * preview size, NV21 preview format and a record config whose file name is fixed here; then it
     * registers the listener that reads the real preview size.
     */
    public final void initCamera() {
        WLogger.d(TAG, "initCamera");
        f.x.b.b.l.d_2 onPreviewFrameListener = new f.x.b.b.l.d_2() {
            @Override
            public void a(f.x.b.b.l.a_2 photoFrame) {
                onPreviewFrame(photoFrame);
            }
        };
        WLogger.d(TAG, "\u521d\u59cb\u5316\u76f8\u673a\u9519\u8bef\u56de\u8c03");
        f.x.b.b.h.a_2 onCameraErrorListener = new f.x.b.b.h.a_2() {
            @Override
            public void a(CameraException e) {
                // Camera error codes 1, 11 and 21 become -1, and 3 becomes -2; both lead to local
                // error 41003. Other codes are only printed.
                switch (e.code()) {
                    case 1:
                    case 11:
                    case 21:
                        reportError(-1, e.message());
                        break;
                    case 3:
                        reportError(-2, e.message());
                        break;
                    default:
                        e.printStackTrace();
                        break;
                }

            }
        };
        String dir = getVideoDir();
        long timestamp = System.currentTimeMillis();
        // The name is VID_ followed by System.currentTimeMillis() with an .mp4 suffix; the record
        // config's name callback returns the same name, so the file matches the path stored in the
        // SDK.
        final String videoName = "VID_" + timestamp + ".mp4";
        String videoPath = dir + File.separator + videoName;
        WLogger.d(TAG, "test video path=" + videoPath);
        // Stored before the camera exists so that checkRecordFile and uploadVideoDelayed can later
        // read the path from the SDK.
        verifySdk.setVideoPath(videoPath);
        WLogger.d(TAG, "\u521d\u59cb\u5316\u76f8\u673a\u914d\u7f6e");
        f.x.b.b.d_2 cameraBuilder = new f.x.b.b.d_2(getActivity().getApplicationContext());
        cameraBuilder.a(CameraFacing.FRONT);
        cameraBuilder.a(cameraView);
        cameraBuilder.a(e_2.a());
        cameraBuilder.a(logCallback);
        cameraBuilder.a(onCameraErrorListener);
        cameraBuilder.a(ScaleType.CROP_CENTER);

        cameraBuilder.c(f.x.b.b.g.i.b.a(
                new PreviewFpsSelector(),
                new FallbackFpsSelector()
        ));
        cameraBuilder.b(f.x.b.b.g.i.b.a(
                new FocusModeSelector(),
                new FallbackFocusModeSelector()
        ));
        cameraBuilder.a(f.x.b.b.g.i.b.a(
                new PreviewSizeSelector(FaceReadFragment.this.getActivity()),
                f.x.b.b.g.i.c_2.b()
        ));

        cameraBuilder.a(onPreviewFrameListener);

        cameraBuilder.a(new j_2() {
            @Override
            public void a(Camera.Parameters params, f.x.b.b.j.j.a_2 feature) {
                // NV21 is forced because decodeToBitmap and the rotate helpers treat every frame
                // as NV21.
                params.setPreviewFormat(ImageFormat.NV21);
            }
        });

        // video record config
        f.x.b.b.n.m.b recordConfig = f.x.b.b.n.m.b.o();
        recordConfig.b(0);
        recordConfig.f(1);
        recordConfig.e(2);
        recordConfig.c(2);
        recordConfig.a(16000);
        recordConfig.d(800 * 1024);
        recordConfig.a(dir);
        recordConfig.a(new f.x.b.b.n.m.c_2() {
            @Override
            public String a(f.x.b.b.n.m.b config) {
                return videoName;
            }
        });
        cameraBuilder.a(recordConfig);
        weCamera = cameraBuilder.a();
        cameraAdapter = new f.x.b.b.f_2(CameraFacing.FRONT, weCamera);
        WLogger.d(TAG, "\u521d\u59cb\u5316\u5e76\u6ce8\u518c\u76f8\u673a\u9002\u914d\u5668");

        cameraListener = new f.x.b.b.a_2() {
            @Override
            public void a(f.x.b.b.j.b camera) {
                super.a(camera);
            }

            @Override
            public void a(f.x.b.b.j.b camera, f.x.b.b.j.f_2 parameter, CameraConfig displayConfig) {
                super.a(camera, parameter, displayConfig);
                WLogger.d(TAG, "cameraOpened ,previewSize=" + displayConfig.e().toString());
                // These sizes are used by the detector and by the frame decoders, so frames can't
                // be decoded correctly before this callback has run.
                previewWidth = displayConfig.e().c();
                previewHeight = displayConfig.e().b();
                faceDetector.setPreviewWidth(previewWidth);
                f.x.b.b.j.j.a_2 cameraParameterImpl = (f.x.b.b.j.j.a_2) parameter;

                cameraId = cameraParameterImpl.c();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);

                cameraFacing = cameraInfo.facing;
                cameraOrientation = cameraInfo.orientation;
                WLogger.d(TAG, "cameraInfo.orientation =" + cameraInfo.orientation);
                // The orientation fix applies only on one device model; elsewhere the camera's own
                // orientation handling stays.
                applyDisplayOrientation(cameraParameterImpl.a(), cameraOrientation);
                FaceVerifyConfig.getInstance().setCameraFacing(1);
                FaceVerifyConfig.getInstance().setCurCameraFacing(cameraFacing);
                FaceVerifyConfig.getInstance().setCameraOrientation(cameraOrientation);
                WLogger.d(TAG, "cameraOpened ,tag=" + FaceVerifyConfig.getInstance().getTag());

                // The preview layout is resized to the opened size on the UI thread.
                updatePreviewSize();

            }
        };
        WLogger.d(TAG, " mWeCamera.registerCameraListener");
        weCamera.a(cameraListener);

    }

    /**
     * Corrects the preview orientation on the "M5" model only.
     */
    public final void applyDisplayOrientation(android.hardware.Camera camera, int cameraDisplayOrientation) {
        if (android.os.Build.MODEL.equals("M5")) {
            int degrees = 0;
            WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            int resultDegrees = (cameraDisplayOrientation + degrees) % 360;
            int displayOrientation = (360 - resultDegrees) % 360;
            camera.setDisplayOrientation(displayOrientation);
        }
    }

    @Override
    public void onStart() {
        WLogger.d(TAG, "onStart");
        super.onStart();
        FaceVerifyStatus.Step currentStep = faceVerifyStatus.getCurrentStep();
        // Once FINISHED, the camera is not started again, so a fragment that went through onStop
        // stays stopped.
        if (null != currentStep && currentStep.equals(FaceVerifyStatus.Step.FINISHED)) {
            WLogger.e("FaceReadFragment", "already finished!");
            return;
        }
        if (null != this.weCamera) {
            this.weCamera.b();
        }


    }

    @Override
    public void onStop() {
        WLogger.i(TAG, "onStop");
        super.onStop();
        // The ready animation is cleared first so its animators don't keep running while the
        // camera is torn down.
        clearReadyAnim();
        if (null != this.weCamera) {
            this.weCamera.d();
            this.weCamera.b(cameraListener);
            this.weCamera.e();
        }
        // Setting FINISHED here ends this round for good: onStart and onResume both leave a
        // finished step alone.
        faceVerifyStatus.setCurrentStep(FaceVerifyStatus.Step.FINISHED);
        this.faceDetector.setStopped(true);
        this.faceDetector.setDetectCallback(null);
        releaseSound();

    }

    @Override
    public void onPause() {
        WLogger.d(TAG, "onPause");
        super.onPause();
        // The countdown end and the animator listeners check this flag, so the reading sequence
        // stops advancing while paused.
        isPaused = true;
        releaseSound();
        if (null != mHomeKeyMonitor) {
            mHomeKeyMonitor.stopWatch();
        }
        timeoutGuard.stop();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        WLogger.i(TAG, "onDestroy");
        releaseSound();
        // Removes pending digit messages and the delayed fade-out runnable before the handler is
        // dropped.
        bigNumHandler.removeCallbacksAndMessages(null);
        bigNumHandler = null;
    }

    /**
     * 3.5 s progress animation of the "ready" text, then the reading UI and the recording start.
     */
    public final void startReadyShow() {
        WLogger.d("FaceReadFragment", "Start Timer Ready Show\uff01");
        backgroundLayout.setVisibility(View.VISIBLE);
        readyTextImage.setVisibility(View.VISIBLE);
        readyTextChanged.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
        readyTextChanged.setLayoutParams(layoutParams);

        // measure(0, 0) uses UNSPECIFIED for both sides, giving the image's natural width even
        // before layout.
        readyTextImage.measure(0, 0);

        final int width = readyTextImage.getMeasuredWidth();

        new CountDownTimerEx(3500L, 10L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The width grows linearly with elapsed time; with a 300 px image and 1750 ms
                // left, the progress is 0.5 * 300 = 150 px.
                float progress = (float) ((3500L - millisUntilFinished) / 3500.0) * width;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) progress, RelativeLayout.LayoutParams.WRAP_CONTENT);
                readyTextChanged.setLayoutParams(layoutParams);
                readyTextChanged.postInvalidate();
            }

            @Override
            public void onFinish() {
                // A paused page skips everything below, including startRecord, and readyAnimDone
                // stays false.
                if (isPaused) {
                    return;
                }
                WLogger.d("FaceReadFragment", "Ready Show END!");
                startRecord();
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(readyTextChanged.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
                readyTextChanged.setLayoutParams(layoutParams1);
                readyAnimDone = true;
                commandText.setVisibility(View.GONE);
                bigNumText.setVisibility(View.VISIBLE);

                unreadWordLayout.setVisibility(View.VISIBLE);
                readyTextImage.setVisibility(View.GONE);
                readyTextChanged.setVisibility(View.GONE);
                readingGif.setVisibility(View.VISIBLE);
                ((AnimationDrawable) readingGif.getDrawable()).start();

                // Lips not yet here: the progress dialog covers the wait, and readyShowEnded tells
                // the lips callbacks to dismiss it.
                if (!hasLips) {
                    // still waiting for the lips: show a progress dialog
                    logoProgressDialog.show(getFragmentManager(), "LogoProgressDialog");
                    readyShowEnded = true;
                }
                if (isReadyAndHasLips()) {
                    WLogger.d("FaceReadFragment", "Ready animation finished");
                    ThreadOperate.runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            startBigNumShow();
                        }
                    }, 800L);

                }
            }
        }.start();

    }

    /**
     * Used when lips already came with login; it follows the same pause check and gate as the
     * request callback, but reads the code from the SDK.
     */
    public final void onLipsReady() {
        WLogger.d("FaceReadFragment", "already has lips! update UI!");
        hasLips = true;
        if (isPaused) {
            WLogger.d("FaceReadFragment", "request onSuccess ispaused");
            return;
        }
        lipStr = verifySdk.getLipString();
        if (readyShowEnded && null != logoProgressDialog) {
            logoProgressDialog.dismissAllowingStateLoss();
        }
        if (isReadyAndHasLips()) {
            WLogger.d("FaceReadFragment", "Ready animation finished");
            startBigNumShow();
        }
    }

    /**
     * The gate is checked from both sides, countdown end and lips arrival, so whichever happens
     * last starts the digits.
     */
    public final boolean isReadyAndHasLips() {
        return readyAnimDone && hasLips;
    }

    /**
     * Shows the first of the four digits and starts the digit animation.
     */
    public final void startBigNumShow() {
        WLogger.d("FaceReadFragment", "isPaused: " + isPaused);
        if (isPaused) {
            return;
        }
        if (lipStr == null || lipStr.length() != 4) {
            WLogger.e("FaceReadFragment", "lipStr length is " + lipStr);
            showRetryDialog(getStringRes(R.string.wbcf_network_fail), getStringRes(R.string.wbcf_lips_fail), "WBFaceErrorDomainNativeProcess", "41001", "lipStr.length()\u4e0d\u4e3a4");
            return;
        }
        WLogger.d("FaceReadFragment", "StartTimerNumShow");
        WLogger.d("FaceReadFragment", "lipStr.charAt(0)= " + lipStr.charAt(0));
        final String char0 = "" + lipStr.charAt(0);
        bigNumText.setText(char0);
        bigNumText.setVisibility(View.INVISIBLE);
        WLogger.d("FaceReadFragment", "--------------MESSAGE_BIG_NUM_BEGIN-----------------");
        bigNumHandler.sendEmptyMessage(200);
    }

    /**
     * The set's listeners are removed before end() so ending it doesn't fire the set's end
     * callbacks; cancel() follows.
     */
    public final void clearReadyAnim() {
        WLogger.d(TAG, "clear readyAnim");
        if (readyAnim != null) {
            readyAnim.removeAllListeners();
            readyAnim.end();
            readyAnim.cancel();
        }
    }


    /**
     * Builds the big-digit animators before the small ones, because startSmallTextAnim puts
     * bigTextFadeIn into numAnim.
     */
    public final void startBigNumAnim() {
        initBigTextAnimators();
        startSmallTextAnim(digitIndex);
    }

    /**
     * Creates new fade-in and fade-out animators for bigNumText on each call; both need an
     * attached activity, and each listener returns early while paused.
     */
    public final void initBigTextAnimators() {
        WLogger.d("FaceReadFragment", "Init big text animator!");
        if (null == this.getActivity()) {
            return;
        }
        bigTextFadeIn = AnimatorInflater.loadAnimator(getActivity().getApplicationContext(), R.animator.wbcf_big_text_fadein_animator);
        bigTextFadeIn.setTarget(bigNumText);
        bigTextFadeIn.addListener(new AnimListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isPaused) {
                    return;
                }
                WLogger.d("FaceReadFragment", "bigText FadeIn End!");
                bigNumHandler.sendEmptyMessage(100);
                bigNumHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WLogger.d("FaceReadFragment", "bigText FadeOut Begin!");
                        bigNumHandler.sendEmptyMessage(300);
                    }
                }, 1000L);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                WLogger.d("FaceReadFragment", "mNowNum is" + digitIndex);
                WLogger.d("FaceReadFragment", "bigText FadeIn Start!");
            }

        });

        if (null == this.getActivity()) {
            return;
        }
        bigTextFadeOut = AnimatorInflater.loadAnimator(getActivity().getApplicationContext(),
                R.animator.wbcf_big_text_fadeout_animator);
        bigTextFadeOut.setTarget(bigNumText);
        bigTextFadeOut.addListener(new AnimListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isPaused) {
                    return;
                }
                WLogger.d("FaceReadFragment", "bigText FadeOut End!");
                // Digits 1 to 3 reuse the same fade-in inside a newly built numAnim; after the
                // fourth fade-out digitIndex is 4, cameraAdapter.d() is called and the record
                // check runs 300 ms later.
                digitIndex++;
                WLogger.d("FaceReadFragment", "after mNowNum is" + digitIndex);
                if (digitIndex < 4) {
                    final String charString = "" + lipStr.charAt(digitIndex);
                    bigNumText.setText(charString);
                    startSmallTextAnim(digitIndex);
                    WLogger.d("FaceReadFragment", "--------------MESSAGE_BIG_NUM_BEGIN-----------------");
                    bigNumHandler.sendEmptyMessage(200);
                } else {
                    WLogger.d("FaceReadFragment", "stop Record and upload!");
                    cameraAdapter.d();

                    ThreadOperate.runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            checkRecordFinished();
                        }
                    }, 300L);

                }

            }
        });
    }


    /**
     * For digit i the star fades out and then the word fades in; the word's text is set when the
     * star fade ends. readyAnim and numAnim are rebuilt here, so message 200 always plays the
     * animators for the current index, which must be 0 to 3.
     */
    public final void startSmallTextAnim(int i) {
        WLogger.d("FaceReadFragment", "Init small text animator! i=" + i);
        final int index = i;
        final TextView textView = wordTexts.get(index);
        ImageView imageView = starImages.get(index);
        if (null == this.getActivity()) {
            return;
        }
        final Animator textFadeIn = AnimatorInflater.loadAnimator(getActivity().getApplicationContext(),
                R.animator.wbcf_small_text_fadein_animator);
        textFadeIn.setTarget(textView);

        Animator starFadeOut = AnimatorInflater.loadAnimator(getActivity().getApplicationContext(),
                R.animator.wbcf_small_text_fadeout_animator);
        starFadeOut.setTarget(imageView);
        starFadeOut.addListener(new AnimListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (index < 4) {
                    final String charString = "" + lipStr.charAt(index);
                    ThreadOperate.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(charString);
                        }
                    });
                }
            }
        });

        readyAnim = new AnimatorSet();
        readyAnim.playSequentially(starFadeOut, textFadeIn);

        numAnim = new AnimatorSet();
        numAnim.playTogether(bigTextFadeIn, readyAnim);
    }

    /**
     * Compare type "none" uses the digit-live lips path and the others use getlips4, both with
     * version and csrfToken query values; isShow is sent as "1" or "0".
     */
    public final void requestLips(final boolean isShow) {
        String encrypt = "api/senior/getlips4?version=" + Param.getVersion()
                + "&csrfToken=" + Param.getCsrfToken();
        String compareType = verifySdk.getCompareType();

        String urlPath = compareType.equals("none") ?
                "api/digitlive/getlips?version=" + Param.getVersion()
                        + "&csrfToken=" + Param.getCsrfToken() : encrypt;
        GetAvdFaceLips.requestExec(urlPath, compareType, isShow ? "1" : "0", verifySdk.isEncrypt(), verifySdk.isHasUserInfo(), startRequestLipsCallback);

    }


    /**
     * Stops the flow at once (paused and FINISHED) and shows the dialog on the UI thread. Confirm
     * unpauses and returns to PREVIEW with isTryAgain set; cancel reports the given domain, code,
     * message and reason to the listener and finishes the activity.
     */
    public final void showRetryDialog(final String title, final String message, final String domain, final String code,
                                      final String reason) {
        isPaused = true;
        faceVerifyStatus.setCurrentStep(FaceVerifyStatus.Step.FINISHED);
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == dialog) {
                    if (null == getActivity()) {
                        return;
                    }
                    TipDialog tipDialog = new TipDialog(getActivity());
                    tipDialog.setTitleText(title);
                    tipDialog.setMessageText(message);
                    tipDialog.setConfirmText(getStringRes(R.string.wbcf_try_again));
                    tipDialog.setCancelText(getStringRes(R.string.wbcf_no_try));
                    dialog = tipDialog;
                    dialog.setOnButtonClickListener(new TipDialog.OnButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                            isTryAgain = true;
                            isPaused = false;
                            faceVerifyStatus.setCurrentStep(FaceVerifyStatus.Step.PREVIEW);
                        }

                        @Override
                        public void onCancel() {
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                            StatReporter.trackEvent(getActivity().getApplicationContext(), "num_returnresult", code + "," + reason, null);
                            verifySdk.setIsFinishedVerify(true);
                            if (verifySdk.getWbFaceVerifyResultListener() != null) {
                                WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                                wbFaceVerifyResult.setIsSuccess(false);
                                wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
                                wbFaceVerifyResult.setSign(null);
                                WbFaceError wbFaceError = new WbFaceError();
                                wbFaceError.setDomain(domain);
                                wbFaceError.setCode(code);
                                wbFaceError.setDesc(message);
                                wbFaceError.setReason(reason);
                                wbFaceVerifyResult.setError(wbFaceError);
                                verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
                            }
                            if (FaceReadFragment.this.getActivity() != null) {
                                FaceReadFragment.this.getActivity().finish();
                            }
                        }
                    });
                }
                // The dialog is shown only while the activity is alive and not finishing;
                // otherwise it is built but not shown.
                if (null != getActivity() && !getActivity().isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    public void updatePreviewSize() {
        WLogger.e("FaceReadFragment", "FaceLiveFragmentNew  setPreviewSize" + Thread.currentThread().getName());
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because the camera-opened callback calls
                // updatePreviewSize.
                previewLayout.setPreviewSize(previewWidth, previewHeight);
            }
        });

    }

    /**
     * Returns without doing anything when the activity is gone or finishing. Otherwise it sets
     * FINISHED and either opens the result fragment with the collected values or reports to the
     * listener and finishes.
     */
    public final void failToResultPage(String domain) {
        if (getActivity() == null) {
            WLogger.d(TAG, "Activity is null");
            return;
        }
        if (getActivity().isFinishing()) {
            WLogger.d(TAG, "Activity is finishing!");
            return;
        }
        WLogger.d(TAG, "failToResultPage");
        faceVerifyStatus.setCurrentStep(FaceVerifyStatus.Step.FINISHED);
        StatReporter.trackEvent(getActivity().getApplicationContext(), "num_returnresult",
                faceCode + "," + faceMsg, null);

        if (verifySdk.isShowFailPage()) {
            resultBundle.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS", false);
            // Native-process errors are marked as local and carry errorShowMsg for display; server
            // and network errors show faceMsg instead.
            if (domain.equals("WBFaceErrorDomainNativeProcess")) {
                resultBundle.putBoolean("faceLocalError", true);
                resultBundle.putString("faceShowMsg", this.errorShowMsg);
            } else {
                resultBundle.putBoolean("faceLocalError", false);
            }
            resultBundle.putString("faceCode", faceCode);
            resultBundle.putString("faceMsg", faceMsg);
            resultBundle.putString("sign", sign);
            resultBundle.putString("liveRate", liveRate);
            resultBundle.putString("similiraty", similarity);
            resultBundle.putString("isRetry", isRetry);
            ((FaceVerifyActivity) this.getActivity()).switchFragment(FaceVerifyActivity.FragmentType.FaceResultFragment, resultBundle);

        } else {
            verifySdk.setIsFinishedVerify(true);
            if (verifySdk.getWbFaceVerifyResultListener() != null) {
                WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                wbFaceVerifyResult.setIsSuccess(false);
                wbFaceVerifyResult.setOrderNo(verifySdk.getOrderNo());
                wbFaceVerifyResult.setSign(sign);
                wbFaceVerifyResult.setLiveRate(liveRate);
                wbFaceVerifyResult.setSimilarity(similarity);
                WbFaceError wbFaceError = new WbFaceError();
                wbFaceError.setDomain(domain);
                wbFaceError.setCode(faceCode);
                if (domain.equals("WBFaceErrorDomainNativeProcess")) {
                    wbFaceError.setDesc(this.errorShowMsg);
                } else {
                    wbFaceError.setDesc(faceMsg);
                }
                wbFaceError.setReason(faceMsg);
                wbFaceVerifyResult.setError(wbFaceError);
                verifySdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
            }
            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
            if (FaceReadFragment.this.getActivity() != null) {
                FaceReadFragment.this.getActivity().finish();
            }
        }
    }

    /**
     * An empty or null path is treated as a local record failure with code 41006. Compare type
     * "sourceImage" also sends the source photo type and data; "none" uses the app upload path,
     * and every other type uses facecompareFour.
     */
    public final void uploadFaceVideo(String videoPath) {

        if (TextUtils.isEmpty(videoPath)) {
            WLogger.i("videoPath is empty");
            faceCode = "41006";
            faceMsg = "Media_FILE_IO_FAILED,video is null!";
            errorShowMsg = getStringRes(R.string.wbcf_video_record_failed);
            isRetry = "0";
            reportNativeError("WBFaceErrorDomainNativeProcess");
            return;
        }
        WLogger.d(TAG, "startFaceUplaod!");
        String urlPath;
        StatReporter.trackEvent(getActivity().getApplicationContext(), "num_uploadpage_enter", null, null);
        String encrypt = "api/senior/facecompareFour";
        String compareType = verifySdk.getCompareType();
        if (compareType.equals("sourceImage")) {
            GetFaceCompareResultAvdMode.requestExec("api/senior/facecompareFour", verifySdk.getSrcPhotoType(), verifySdk.getSrcPhotoString(), verifySdk.isHasUserInfo(), videoPath,
                    getFaceShowResultAvdModeCallback);
        } else {
            urlPath = compareType.equals("none") ? "api/digitlive/appupload" : encrypt;
            GetFaceCompareResultAvdMode.requestExec(urlPath, compareType, videoPath, verifySdk.isEncrypt(), getFaceShowResultAvdModeCallback);
        }
    }

    /**
     * onAnimationEnd is left to subclasses, so every listener built from this adapter must supply
     * it.
     */
    public abstract static class AnimListenerAdapter implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

    }

    /**
     * Upload callback whose failure path ends on the result page after the wave animation.
     */
    protected abstract class UploadFailedCallback<T> implements WeReq.WeCallback<T> {

        public UploadFailedCallback() { }

        @Override
        public void onStart(WeReq weq) {

        }

        @Override
        public void onFinish() {

        }

        /**
         * The wave ends over 1000 ms before the failure is handled; network failures become code
         * 51100 with the response code and message, in the compare-network domain.
         */
        @Override
        public void onFailed(WeReq weq, int statusCode, final int responseCode, final String responseMessage, IOException e) {
            previewLayout.getDynamicWave().endWave(1000, new DynamicWave.OnEndListener() {
                @Override
                public void onEnd() {
                    WLogger.w(TAG, "upload failed\uff01" + responseMessage);
                    faceCode = "51100";
                    faceMsg = "code=" + responseCode + ",msg=" + responseMessage;
                    resultBundle.putString("faceCode", faceCode);
                    resultBundle.putString("faceMsg", faceMsg);
                    resultBundle.putString("isRetry", isRetry);
                    failToResultPage("WBFaceErrorDomainCompareNetwork");
                }
            });
        }

    }

    /**
     * After the wave ends, code "0" with a result is a success that stores the sign. A null code
     * or null response becomes 51200, a null result keeps the server's code and message, and every
     * failure goes to the result page in the compare-server domain.
     */
    public WeReq.WeCallback<GetFaceCompareResultAvdMode.GetResultAvdModeResponse> getFaceShowResultAvdModeCallback =
            new UploadFailedCallback<GetFaceCompareResultAvdMode.GetResultAvdModeResponse>() {

                @Override
                public void onSuccess(WeReq weq, final GetFaceCompareResultAvdMode.GetResultAvdModeResponse resultResponse) {
                    previewLayout.getDynamicWave().endWave(1000, new DynamicWave.OnEndListener() {
                        @Override
                        public void onEnd() {
                            GetFaceCompareResultAvdMode.Result result;
                            if (resultResponse != null) {
                                result = resultResponse.result;
                                faceCode = resultResponse.code;
                                faceMsg = resultResponse.msg;

                                if (result != null) {
                                    WLogger.i(TAG, "Avd Mode upload  faceCode=" + faceCode + "; faceMsg=" + faceMsg + "; retry=" + result.retry);
                                    // The server's retry value replaces isRetry only when present;
                                    // null scores are replaced with a fixed placeholder text.
                                    if (null != result.retry) {
                                        isRetry = result.retry;
                                    }
                                    liveRate = result.liveRate;
                                    similarity = result.similarity;
                                    if (liveRate == null) {
                                        liveRate = "\u5206\u6570\u4e3a\u7a7a";
                                    }
                                    if (similarity == null) {
                                        similarity = "\u5206\u6570\u4e3a\u7a7a";
                                    }

                                    if (null != faceCode) {
                                        if (faceCode.equals("0")) {
                                            WLogger.i(TAG, "Avd Mode verify success! sign=" + result.sign);
                                            sign = result.sign;
                                            showSuccessResult();
                                            return;
                                        } else {
                                            WLogger.i(TAG, "Avd Mode verify failed!");
                                        }
                                    } else {
                                        WLogger.e(TAG, "Avd Mode upload failed! faceCode is null!");
                                        faceCode = "51200";
                                    }
                                } else {
                                    WLogger.e(TAG, "Avd Mode upload failed! result is null! baseResponse.code:"
                                            + resultResponse.code
                                            + "; baseResponse.msg:" + resultResponse.msg);
                                    sign = null;
                                }
                            } else {
                                WLogger.i(TAG, "Avd Mode upload failed! baseResponse is null\uff01");
                                faceCode = "51200";
                                faceMsg = "\u8fd4\u56debaseResponse\u4e3a\u7a7a";
                                sign = null;
                            }
                            failToResultPage("WBFaceErrorDomainCompareServer");
                        }
                    });

                }

            };


    @Override
    public RectF getBorderRect() {

        // The detector's border and face rects are expressed in the preview layout's coordinates,
        // which these methods forward.
        return previewLayout.getHeadBorderRect();
    }

    @Override
    public RectF transformRect(Rect rect) {
        return previewLayout.transformRect(rect);
    }

    @Override
    public void setFaceRect(RectF rect) {
        previewLayout.getHeadBorderView().setFaceRect(rect);
    }

    @Override
    public void setTipTextColor(final int color) {
        // Text and color updates from the detector are posted to the UI thread, so the caller's
        // thread doesn't matter.
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commandText.setTextColor(color);

            }
        });
    }


    @Override
    public void setBorderColor(final int color) {
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewLayout.getHeadBorderView().setBorderColor(color);
            }
        });
    }


    @Override
    public void setTipText(final int id) {
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commandText.setText(id);
            }
        });
    }

    /**
     * setSourceInfo and setEncryptSign ignore their arguments here.
     */
    @Override
    public void setSourceInfo(String source) {

    }

    @Override
    public void setEncryptSign(String encryptSign) {

    }

    /**
     * Rejects a missing video or one outside 200000..3000000 bytes, otherwise starts the upload.
     */
    public final void checkRecordFile() {
        WLogger.d(TAG, "checkRecordFile");
        // File.length() returns 0 for a missing file, so a path without a file counts as too
        // small. For example, 150000 bytes fails as too small and 3500000 as too big; either
        // becomes error -10 and local code 41006.
        String videoPath = verifySdk.getVideoPath();
        WLogger.d(TAG, "checkRecordFile videoPath=" + videoPath);
        String errorMessage;
        if (null != videoPath) {
            File outFile = new File(videoPath);
            WLogger.e(TAG, "checkRecordFile The Record File Size =" + outFile.length());

            if (outFile.length() > 3000000L) {
                WLogger.e(TAG, "The Record File Size is too Big! outFile length=" + outFile.length());
                errorMessage = "The Record File Size is too Big! outFile length=" + outFile.length();
            } else if (outFile.length() < 200000L) {
                WLogger.e(TAG, "The Record File Size is too small! outFile length=" + outFile.length());
                errorMessage = "The Record File Size is too small! outFile length=" + outFile.length();
            } else {
                // Only a file between 200000 and 3000000 bytes inclusive reaches the upload.
                startUploadTimer();
                return;
            }
        } else {
            WLogger.e(TAG, "mCamera.getMediaFile is null!");
            errorMessage = "The Record File Path is null!";
        }
        reportError(-10, errorMessage);
    }

    /**
     * Does nothing once FINISHED; otherwise it starts the background thread and posts the upload
     * one second later.
     */
    public final void startUploadTimer() {
        if (faceVerifyStatus.getCurrentStep().equals(FaceVerifyStatus.Step.FINISHED)) {
            WLogger.d(TAG, "On finish Step,No more works!");
            return;
        }
        WLogger.d(TAG, "startFaceUplaod!");
        startCameraThread();
        uploadVideoDelayed();
    }

    /**
     * Returns 0, which is fully transparent, when the fragment is detached; getStringRes returns
     * an empty string in that case.
     */
    public final int getColorRes(int id) {
        if (isAdded()) {
            return getResources().getColor(id);
        } else {
            WLogger.e(TAG, "the faceRecordFragment is not attached to Activity");
            return 0;
        }
    }

    public final String getStringRes(int id) {
        if (isAdded()) {
            return getResources().getString(id);
        } else {
            WLogger.e(TAG, "the faceRecordFragment is not attached to Activity");
            return "";
        }
    }


    public final void updateHeadBorderColor() {
        // The white color mode uses #007eff and the other modes #409eff.
        if (verifySdk.getColorMode().equals("white")) {
            headBorderView.setBorderColor(Color.parseColor("#007eff"));
        } else {
            headBorderView.setBorderColor(Color.parseColor("#409eff"));
        }
    }
}
