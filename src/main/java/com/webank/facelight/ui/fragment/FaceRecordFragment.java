/*
 * Runs the on-screen face liveness check and hands its outcome back to the SDK caller. The camera
 * streams preview frames that go two ways: to a FaceDetector during the find-face, prepare and
 * active-detect steps, and to WeMediaManager for video recording. FaceVerifyStatus drives the flow
 * by calling back into the StepCallback methods here: preview, find face, prepare, active detect,
 * upload and finished. The upload step sends the best picture and any recorded video for
 * comparison. The error, sign, rate and similarity fields are shared state that the failure and
 * upload paths write and the result builders read. Setting the step to FINISHED is the common stop
 * signal, and upload and the lifecycle restarts check for it.
 */
package com.webank.facelight.ui.fragment;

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
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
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
import com.webank.facelight.Request.GetFaceActiveCompareType;
import com.webank.facelight.Request.GetFaceCompareResultMidMode;
import com.webank.facelight.Request.Param;
import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceNoFaceListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.facelight.ui.component.HeadBorderView;
import com.webank.facelight.ui.component.PreviewFrameLayout;
import com.webank.mbank.wecamera.config.CameraConfig;
import com.webank.mbank.wecamera.config.feature.CameraFacing;
import com.webank.mbank.wecamera.config.feature.ScaleType;
import com.webank.mbank.wecamera.error.CameraException;
import com.webank.mbank.wecamera.view.WeCameraView;
import com.webank.mbank.wehttp.BaseCallback;
import com.webank.mbank.wehttp.WeReq;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;
import com.webank.record.WeMediaManager;
import com.webank.record.h264.Util;

import f.x.b.b.j.e_2;
import f.x.b.b.j.j.j_2;

import sdk.face.verify.report.EventReporter;
import sdk.face.verify.tools.BlurUtils;
import sdk.face.verify.tools.CameraSwitchState;
import sdk.face.verify.tools.CountDownTimer;
import sdk.face.verify.tools.FaceDetector;
import sdk.face.verify.tools.ImageUtils;
import sdk.face.verify.tools.TimeoutTimer;
import sdk.face.verify.ui.base.BaseFaceFragment;
import sdk.face.verify.ui.base.FaceDetectCallback;
import sdk.face.verify.ui.camera.DefaultPictureSizeSelector;
import sdk.face.verify.ui.camera.DefaultPreviewSizeSelector;
import sdk.face.verify.ui.camera.OrientationSelector;
import sdk.face.verify.ui.camera.PictureSizeSelector;
import sdk.face.verify.ui.camera.PreviewSizeSelector;
import sdk.face.verify.ui.widget.HomeKeyWatcher;
import sdk.face.verify.ui.widget.TipDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Passes itself to FaceVerifyStatus as both the step callback and the view callback, and to the
 * FaceDetector as its detect callback. As a result, step changes and detector feedback all arrive
 * at this one object.
 */
public class FaceRecordFragment extends BaseFaceFragment implements
        FaceVerifyStatus.StepCallback,
        FaceVerifyStatus.ViewCallback,
        FaceDetectCallback {


    /**
     * Written only through setPercentText, which posts to the UI thread, so the detector may
     * report progress from any thread.
     */
    public TextView percentText;
    public View tipHeightView;
    public TextView commandText;

    /**
     * Started in onResume with the application context and cancelled in onPause, so it runs only
     * while the fragment is in the foreground.
     */
    public TimeoutTimer timeoutTimer = new TimeoutTimer(120000);

    // 摄像头切换按钮
    public ImageView changeCamImage;

    // 对外返回数据
    public WbCloudFaceVerifySdk verifySdk;
    // 页面状态
    public FaceVerifyStatus verifyStatus;

    // 失败重试弹窗
    public TipDialog retryDialog;

    /**
     * Built by initCamera and rebuilt there on every camera switch. onStart, onStop and
     * onConfigurationChanged call into whichever instance was built last.
     */
    public f.x.b.b.c_2 weCamera;

    public WeCameraView cameraView;

    /**
     * Set by the default branch of handleFaceResult, which also catches code 0 from the camera
     * listener's success callback. Once the camera has opened, later camera errors therefore take
     * the restart-error branch, not the open-failure branch.
     */
    public boolean fatalError = false;
    /**
     * Server signature copied from a passing comparison response. It is reset to null after a
     * failed comparison and reported in results.
     */
    public String sign = null;
    /**
     * Similarity and liveRate come from the comparison result and go into the result bundle or the
     * listener result on both success and failure.
     */
    public String similarity;
    /**
     * errorCode, errorMsg and failSign are filled in by each failure path just before cameraFail.
     * failToResultPage reads them later on the UI thread.
     */
    public String errorCode;   //错误码
    public String errorMsg;   //错误消息message
    public String failSign;
    /**
     * Starts as "1", and every failure path shown sets it to "0" before reporting. It is stored
     * under the isRetry key of the result bundle.
     */
    public String retryFlag = "1";
    public String liveRate;
    /**
     * One Bundle reused by both result paths. A key written once stays until it is overwritten;
     * for example, faceShowMsg is put only for the native-process domain.
     */
    public Bundle resultBundle = new Bundle();
    /**
     * Reused holder for camera status codes: 0 success, -1 and -2 camera failures, -10 video size
     * failure. handleFaceResult reads it.
     */
    public FaceResultHolder faceResult = new FaceResultHolder();

    /**
     * recordTimer bounds video recording and is started by startRecording. The three action timers
     * replay voice prompts and are cancelled by cancelTimers. findFaceTimer delays the move from
     * ACTPREPARE to ACTIVEDETECT.
     */
    public CountDownTimer recordTimer;
    public CountDownTimer blinkTimer;
    public CountDownTimer shakeHeadTimer;
    public CountDownTimer openMouthTimer;
    public CountDownTimer findFaceTimer;

    /**
     * Defaults to 0 and is replaced by the opened device's id in the camera-open callback.
     * startRecording passes it to createMediaCodec.
     */
    public int cameraId = 0;
    /**
     * Stays 0 until the camera-open callback reads the chosen preview size. The detector, the NV21
     * rotations, convertToBitmap and the encoder all depend on it, so none of them gets valid
     * dimensions before the camera opens.
     */
    public int previewWidth;
    public int previewHeight;
    /**
     * Comes from the "isTryAgain" fragment argument or is set by the retry dialog's positive
     * button. In onPreview it restores the hidden UI and forces active types to be fetched again.
     */
    public boolean tryAgain;

    public PreviewFrameLayout previewLayout;

    public f.x.b.b.a_2 cameraListener;
    /**
     * Set from Camera.CameraInfo when the camera opens, then forced to 1 by
     * applyDisplayOrientation on one specific device model. The value is then stored in
     * FaceVerifyConfig.
     */
    public int cameraFacing;
    public int cameraOrientation;

    /**
     * A single worker thread, so preview frames reach WeMediaManager one at a time and in arrival
     * order, off the camera callback thread.
     */
    public ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Replaced with a new pool on each playVoice call. cancelTimers stops and releases only the
     * latest one, and only when its soundId is positive.
     */
    public SoundPool soundPool;
    public ImageView backImage;

    public CountDownTimer uploadTimer;
    /**
     * Makes the UPLOAD step handle just one frame for the blurred backdrop. It is set to true even
     * when blurring is skipped on old API levels.
     */
    public boolean blurDone;  //是否进行了模糊处理标志


    /**
     * True between onActPrepare starting best-picture capture and either its 500-tick timer ending
     * it or onFindFace cutting it short with endBestPic(false).
     */
    public boolean bestPicRequested;  //是否开始拿最佳照片标志
    // 用于显示人脸框
    public HeadBorderView headBorderView;

    /**
     * Set to the H.264 output path when the camera opens with MediaCodec recording enabled, and
     * null otherwise. checkRecordFile and resetOnNoFace read it.
     */
    public String videoPath;
    /**
     * Id returned by the most recent SoundPool.load. PlayVoiceListener plays this id once loading
     * completes.
     */
    public int soundId;
    public f.x.b.b.f_2 faceCameraHelper;

    /**
     * Logger passed to the camera builder. Each of its five methods formats msg with args through
     * String.format, then writes the message and the throwable's stack trace at one WLogger level:
     * a debug, b error, c info, d verbose, e warn.
     */
    public f.x.b.b.k.a_2.d_2 logCallback = new f.x.b.b.k.a_2.d_2() {
        @Override
        public void a(String tag, Throwable throwable, String msg, Object... args) {
            msg = String.format(msg, args);
            WLogger.d(tag, msg);
            WLogger.d(tag, Log.getStackTraceString(throwable));

        }

        @Override
        public void b(String tag, Throwable throwable, String msg, Object... args) {
            msg = String.format(msg, args);
            WLogger.e(tag, msg);
            WLogger.e(tag, Log.getStackTraceString(throwable));
        }

        @Override
        public void c(String tag, Throwable throwable, String msg, Object... args) {
            msg = String.format(msg, args);
            WLogger.i(tag, msg);
            WLogger.i(tag, Log.getStackTraceString(throwable));
        }

        @Override
        public void d(String tag, Throwable throwable, String msg, Object... args) {
            msg = String.format(msg, args);
            WLogger.v(tag, msg);
            WLogger.v(tag, Log.getStackTraceString(throwable));
        }

        @Override
        public void e(String tag, Throwable throwable, String msg, Object... args) {
            msg = String.format(msg, args);
            WLogger.w(tag, msg);
            WLogger.w(tag, Log.getStackTraceString(throwable));
        }
    };
    /**
     * Created in initFaceDetector with this fragment as its callback. onStop clears the callback
     * after stopping it.
     */
    public FaceDetector faceDetector;
    public HomeKeyWatcher homeKeyReceiver;

    /**
     * Binds views and applies colour mode. Runs from setupCamera before the detector and camera
     * exist, so it must not touch faceDetector or weCamera. It reads verifySdk, which onCreate
     * assigns.
     */
    public final void initViews() {

        previewLayout = (PreviewFrameLayout) findView(R.id.mid_previewLayout);

        //设置headView区域显示提示信息
        if (FaceVerifyConfig.getInstance().displayInfoInUI()) {
            previewLayout.getHeadBorderView().setDisplayInfo(true);
        }

        headBorderView = previewLayout.getHeadBorderView();
        headBorderView.setFrameColor(Color.parseColor("#ffffff"));

        // 640/480 gives an aspect ratio of about 1.333 for the preview frame layout.
        previewLayout.setAspectRatio(640.0 / 480.0);

        // 显示动作百分比
        percentText = (TextView) findView(R.id.wbcf_act_percent_tv);
        tipHeightView = (View) findView(R.id.mid_tipHeight);

        // Moves the tip view up by 11% of the head border's top edge. Example: a border top of 400
        // gives a distance of 44, so the top margin becomes 356.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipHeightView.getLayoutParams();
        int l, t, r, b;
        l = tipHeightView.getLeft();
        int distance;
        // The head border rectangle is measured against the activity, so this needs the fragment
        // to be attached when initViews runs.
        t = (int) (previewLayout.getHeadBorderView().getBorderRect(getActivity()).top );
        WLogger.d("FaceRecordFragment","origin top="+t);
        r = tipHeightView.getRight();
        b = tipHeightView.getBottom();
        distance = (int) (t*0.11f);

        t=t-distance;
        WLogger.d("FaceRecordFragment","distance="+distance+"; final top="+t);
        layoutParams.setMargins(l, t, r, b);
        tipHeightView.setLayoutParams(layoutParams);

        // 显示动作提示文字
        commandText = (TextView) findView(R.id.mid_face_command);

        //回退键
        backImage = (ImageView) findView(R.id.wbcf_back_iv);
        // 初始化摄像头切换按钮，如果打开，显示之并且监听
        changeCamImage = (ImageView) findView(R.id.wbcf_change_cam_facing);
        // The switch button is shown and wired only when the SDK config enables camera switching;
        // otherwise it is removed from layout.
        if (verifySdk.getCamSwitch()) {
            changeCamImage.setVisibility(View.VISIBLE);
            changeCamImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled until the helper's finish callback fires, which
                    // keeps a second tap from starting another switch while the camera is being
                    // rebuilt.
                    changeCamImage.setEnabled(false);
                    CameraSwitchState.reset();
                    // Clearing timers, recording and the old video before returning to FINDFACE
                    // means the action sequence restarts from the beginning on the new camera.
                    resetOnNoFace();
                    // 切回找脸开始动作检测
                    verifyStatus.setCurrentStep(FaceVerifyStatus.Mode.FINDFACE);
                    CameraFacing faceing = faceCameraHelper.c();
                    // initCamera builds a new weCamera for the chosen facing, and that new
                    // instance is what gets handed to the helper on the next line.
                    initCamera(faceing);
                    faceCameraHelper.a(weCamera, new f.x.b.b.f_2.c_2() {
                        @Override
                        public void onFinish() {
                            changeCamImage.setEnabled(true);
                        }
                    });
                }
            });

        } else {
            changeCamImage.setVisibility(View.GONE);
        }

        //根据传入配置来区分是白底还是黑底
        if (verifySdk.getColorMode().equals("white")) {
            //黑背景改成白背景
            previewLayout.getHeadBorderView().setMaskColor(getColor2(R.color.wbcf_white));
            //白背景黑色文字
            Drawable back = d.f.c.l.a_2.h(d.f.b.a_2.c(getActivity(), R.mipmap.wbcf_back));
            // mutate gives this drawable its own state, so changes made to it here do not reach
            // other users of the same mipmap resource.
            back = back.mutate();
            d.f.c.l.a_2.b(back, R.color.wbcf_black_text);
            backImage.setImageDrawable(back);
        }
        // The media manager is initialised here, before initCamera runs, because the camera-open
        // callback later asks it for the H.264 path.
        WeMediaManager.getInstance().init(getActivity().getApplicationContext());

        cameraView = previewLayout.getCameraView();

        // Clears any code or message left over, so the holder starts at code 0 for this camera
        // session.
        faceResult.reset();
    }

    /**
     * Creates the detector with a no-face listener. When the detector loses the face during the
     * check, the flow returns to FINDFACE.
     */
    public final void initFaceDetector() {
        WbCloudFaceNoFaceListener noFaceListener = new WbCloudFaceNoFaceListener() {
            @Override
            public void onDetectNoFaceInFaceLive() {

                // The reset is posted to the UI thread because it cancels timers and changes the
                // step, both of which also happen from UI callbacks.
                ThreadOperate.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //恢复到预览页等待找脸
                        WLogger.d("FaceRecordFragment", "back to find face");

                        resetOnNoFace();

                        // 切回找脸开始动作检测
                        verifyStatus.setCurrentStep(FaceVerifyStatus.Mode.FINDFACE);

                    }
                });
            }
        };

        faceDetector = new FaceDetector(getActivity().getApplicationContext(), noFaceListener);
        // Status and callback are attached before init, so the detector can report steps and UI
        // feedback as soon as it starts.
        faceDetector.setVerifyStatus(verifyStatus);
        faceDetector.setDetectCallback(this);
        faceDetector.init();
    }

    /**
     * Runs after the upload delay. It picks how startUpload is called from the best picture and
     * the recorded video size, or reports a local failure instead.
     */
    public final void checkRecordFile() {

        WLogger.d("FaceRecordFragment", "checkRecordFile");

        String bestPath = verifySdk.getPicPath();
        // Without a best picture there is nothing to upload, so the else branch fails locally with
        // 41005 and a no-retry flag.
        if (bestPath != null) {
            WLogger.d("FaceRecordFragment", "BestPicSize=" + (new File(bestPath).length()) / 1024);
            // When video upload is off, control skips to the startUpload(true) call at the end
            // with only the picture.
            if (verifySdk.isUploadVideo()) {

                //判断录制的视频
                String videoPath = getVideoPath();
                WLogger.d("FaceRecordFragment", "videoPath=" + videoPath);

                if (videoPath != null) {
                    verifySdk.setVideoPath(videoPath);
                    File file = new File(videoPath);
                    WLogger.d("FaceRecordFragment", "checkRecordFile VideoSize=" + (file.length()) / 1024);

                    // Thresholds are in bytes: above 3,500,000 is too big, below 55,000 is too
                    // small. A 2,000,000-byte file lands in the middle branch and uploads with
                    // false.
                    if (file.length() > (3500 * 1000)) {
                        WLogger.e("FaceRecordFragment", "The Record File Size is too Big! outFile length=" + file.length());
                        // A video that is too big fails only when video checking is on; otherwise
                        // control falls through to startUpload(true) below.
                        if (verifySdk.isCheckVideo()) {
                            reportError(-10, "The Record File Size is too Big! outFile length=" + file.length());

                            return;
                        }
                    } else if (file.length() < 55 * 1000) {
                        WLogger.e("FaceRecordFragment", "MID MODE:The Record File Size is too small! outFile length=" + file.length());

                        if (verifySdk.isCheckVideo()) {
                            reportError(-10, "MID MODE:The Record File Size is too small! outFile length=" + file.length());
                        } else {
                            startUpload(true);
                        }
                        return;
                    } else {
                        // Only an in-range video reaches startUpload(false); every other upload
                        // from this method passes true.
                        startUpload(false);
                        return;
                    }
                } else {
                    // A missing video path fails only when video checking is on; otherwise it
                    // falls through to upload without a video.
                    WLogger.e("FaceRecordFragment", "mCamera.getMediaFile is null!");
                    if (verifySdk.isCheckVideo()) {
                        reportError(-10, "The Record File Path is null!");
                        return;
                    } else {
                        WLogger.e("FaceRecordFragment", "ignore mCamera.getMediaFile is null, upload a null file");
                    }
                }
            } else {
                WLogger.e("FaceRecordFragment", "no need record, upload a null file");
            }

            startUpload(true);
        } else {
            // 41005 with the native-process domain makes failToResultPage show failSign as a local
            // error.
            WLogger.e("FaceRecordFragment", "best image is null!");
            errorCode = "41005";
            errorMsg = "PIC_FILE_IO_FAILED,best image is null!";
            failSign = getStringById(R.string.wbcf_light_get_pic_failed);
            retryFlag = "0";
            cameraFail("WBFaceErrorDomainNativeProcess");
        }
    }

    /**
     * Cancels the three action prompt timers and releases the voice pool. It leaves recordTimer,
     * findFaceTimer and uploadTimer alone; callers that need those cancelled do it themselves.
     */
    public final void cancelTimers() {
        //取消各动作的倒计时
        if (blinkTimer != null) {
            WLogger.d("FaceRecordFragment", "cancel blinkCdt");
            blinkTimer.cancel();
            blinkTimer = null;
        }
        if (shakeHeadTimer != null) {
            WLogger.d("FaceRecordFragment", "cancel shakeHeadCdt");
            shakeHeadTimer.cancel();
            shakeHeadTimer = null;
        }
        if (openMouthTimer != null) {
            WLogger.d("FaceRecordFragment", "cancel openMouthCdt");
            openMouthTimer.cancel();
            openMouthTimer = null;
        }
        // The pool is released only when a sound was loaded with a positive id. The listener is
        // cleared and the field nulled, so a later playVoice builds a fresh pool.
        if (soundPool != null && soundId > 0) {
            WLogger.d("FaceRecordFragment", "release voice unloop");
            soundPool.stop(soundId);
            soundPool.release();
            soundPool.setOnLoadCompleteListener(null);
            soundPool = null;
        }

    }

    /**
     * Marks the head border with the active colour; used when action detection starts and when the
     * upload message appears.
     */
    public final void applyBorderBlue() {
        headBorderView.setBorderColor(Color.parseColor("#409eff"));
    }


    @Override
    public RectF getHeadBorderRect() {
        return previewLayout.getHeadBorderRect();
    }


    @Override
    public RectF convertFaceRect(Rect faceRect) {
        return previewLayout.convertFaceRect(faceRect);
    }


    /**
     * Posted to the UI thread because the detector calls this view callback from its own context.
     */
    @Override
    public void setBorderColor(final int color) {
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewLayout.getHeadBorderView().setBorderColor(color);
            }
        });
    }


    /**
     * Routes a numeric failure through the shared faceResult holder so camera and file-size errors
     * share one handler.
     */
    public final void reportError(int errorCode, String msg) {
        faceResult.setCode(errorCode);
        faceResult.setMessage(msg);
        WLogger.e("FaceRecordFragment", msg);
        handleFaceResult(faceResult);
    }

    /**
     * The bitmap is produced off the UI thread in showLastPic. Only showing it is posted to the UI
     * thread.
     */
    public void showBlurredPreview(final Bitmap blur) {
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewLayout.setBlurImageView(blur);
                previewLayout.showBlurImageView();
            }
        });
    }

    @Override
    public void setFaceRect(RectF rect) {
        // Unlike the other view callbacks, this sets the face rectangle directly on the calling
        // thread.
        previewLayout.getHeadBorderView().setFaceRect(rect);
    }


    /**
     * Applies a manual display orientation only on one specific device model. Example: a screen
     * rotation of 0 with a sensor orientation of 270 gives (360 - 270) % 360 = 90.
     */
    public final void applyDisplayOrientation(Camera camera, int cameraOrientation) {
        if (Build.MODEL.equals("M5")) {
            int degres = 0;
            int angle;
            switch (((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    degres = 0;
                    break;
                case Surface.ROTATION_90:
                    degres = 90;
                    break;
                case Surface.ROTATION_180:
                    degres = 180;
                    break;
                case Surface.ROTATION_270:
                    degres = 270;
                    break;
                default:
                    break;
            }

            // Forces cameraFacing to 1, which equals Camera.CameraInfo.CAMERA_FACING_FRONT,
            // overriding the value read from CameraInfo just before this call.
            cameraFacing = 1;
            // Modulo 360 keeps the sum in range, and subtracting from 360 reverses the direction.
            // Example: 90 + 270 = 360 becomes 0, and (360 - 0) % 360 = 0.
            angle = degres + cameraOrientation;
            angle = angle % 360;
            angle = (360 - angle) % 360;
            camera.setDisplayOrientation(angle);
        }
    }


    /**
     * Maps holder codes to result fields and ends the flow for failures. It does nothing once the
     * fragment is detached from its activity.
     */
    public void handleFaceResult(FaceResultHolder holder) {
        if (getActivity() == null) {
            return;
        }

        switch (holder.getCode()) {
            //摄像头打开失败
            case -1:
            // Both camera failure codes report 41003 with no retry. fatalError only selects the
            // event name and the message prefix.
            case -2:
                if (!fatalError) {
                    EventReporter.trackEvent(getActivity().getApplicationContext(), "active_camera_init_failed", holder.getMessage(), null);
                    errorCode = "41003";
                    errorMsg = "open/preview failed," + holder.getMessage();
                    failSign = getStringById(R.string.wbcf_open_camera_permission);
                    retryFlag = "0";
                    WLogger.e("FaceRecordFragment", failSign + ": " + holder.getMessage());
                    cameraFail("WBFaceErrorDomainNativeProcess");
                } else {
                    WLogger.w("FaceRecordFragment", "restart camera error");
                    EventReporter.trackEvent(getActivity().getApplicationContext(), "active_restart_camera_error", holder.getMessage(), null);
                    errorCode = "41003";
                    errorMsg = "restart camera error," + holder.getMessage();
                    failSign = getStringById(R.string.wbcf_open_camera_permission);
                    retryFlag = "0";
                    WLogger.e("FaceRecordFragment", failSign + ": " + holder.getMessage());
                    cameraFail("WBFaceErrorDomainNativeProcess");
                }
                break;
            //视频文件大小错误
            case -10:
                EventReporter.trackEvent(getActivity().getApplicationContext(), "active_file_size_error", "视频大小不满足要求：" + holder.getMessage(), null);
                errorCode = "41006";
                errorMsg = "FILE_SIZE_ERROR," + holder.getMessage();
                failSign = "视频大小不满足要求";
                retryFlag = "0";
                WLogger.e("FaceRecordFragment", failSign + ": " + holder.getMessage());
                cameraFail("WBFaceErrorDomainNativeProcess");
                break;
            // Code 0 from the successful camera callback, and any other code, only sets fatalError
            // and ends nothing.
            default:
                fatalError = true;
                break;
        }


    }

    /**
     * Builds a camera for the given facing and registers cameraListener on it. The builder is
     * given the view, the loggers, the error listener, size and orientation selectors, a frame
     * callback and an NV21 parameter hook.
     */
    public final void initCamera(CameraFacing facing) {
        WLogger.d("FaceRecordFragment", "initCamera：" + facing);

        f.x.b.b.l.d_2 previewCallback = new f.x.b.b.l.d_2() {
            @Override
            public void a(final f.x.b.b.l.a_2 frame) {
                handlePreviewFrame(frame);

                uploadExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        WeMediaManager.getInstance().onPreviewFrame(frame.a(), frame.b().a, frame.b().b);
                    }
                });
            }
        };


        WLogger.d("FaceRecordFragment", "初始化相机错误回调");

        // Camera codes 1, 11 and 21 report -1 and code 3 reports -2. handleFaceResult turns both
        // into 41003. Other codes are only printed.
        f.x.b.b.h.a_2 cameraErrorListener = new f.x.b.b.h.a_2() {
            @Override
            public void a(CameraException e) {
                switch (e.code()) {
                    case 1: {
                        reportError(-1, e.message());
                        break;
                    }
                    case 11:
                    case 21: {
                        reportError(-1, e.message());
                        break;
                    }
                    case 3: {
                        reportError(-2, e.message());
                        break;
                    }
                    default:
                        e.printStackTrace();
                        break;
                }
            }
        };
        WLogger.d("FaceRecordFragment", "初始化相机配置");
        f.x.b.b.d_2 builder = new f.x.b.b.d_2(getActivity().getApplicationContext());

        builder.a(facing);
        builder.a(cameraView);
        builder.a(e_2.a());
        builder.a(logCallback);
        builder.a(cameraErrorListener);
        builder.a(ScaleType.CROP_CENTER);
        builder.c(f.x.b.b.g.i.b.a(new PreviewSizeSelector(), new DefaultPreviewSizeSelector()));
        builder.b(f.x.b.b.g.i.b.a(new PictureSizeSelector(), new DefaultPictureSizeSelector()));
        builder.a(f.x.b.b.g.i.b.a(new OrientationSelector(getActivity()), f.x.b.b.g.i.c_2.b()));
        builder.a(previewCallback);
        // NV21 is set explicitly because the YuvImage conversion in convertToBitmap and the NV21
        // rotation helpers both expect that layout.
        builder.a(new j_2() {
            @Override
            public void a(Camera.Parameters parameters, f.x.b.b.j.j.a_2 cameraDevice) {
                //单独设置preview format为NV21
                parameters.setPreviewFormat(ImageFormat.NV21);
            }
        });

        weCamera = builder.a();

        WLogger.d("FaceRecordFragment", "初始化并注册相机适配器");
        // Registered on weCamera at the end of initCamera. onStop passes the same instance when it
        // unregisters, so this field must keep the listener that was registered.
        cameraListener = new f.x.b.b.a_2() {

            @Override
            public void a(f.x.b.b.j.b camera) {
                // Reports code 0 through handleFaceResult, which reaches the default branch and
                // sets fatalError.
                super.a(camera);
                faceResult.setCode(0);
                faceResult.setMessage("success");
                handleFaceResult(faceResult);
            }

            @Override
            public void a(f.x.b.b.j.b camera, f.x.b.b.j.f_2 cameraV, CameraConfig config) {
                super.a(camera, cameraV, config);
                WLogger.d("FaceRecordFragment", "cameraOpened ,previewSize=" + config.e().toString());
                // Preview dimensions are read here and pushed to the detector before any frames
                // are processed against them.
                previewWidth = config.e().c();
                previewHeight = config.e().b();
                faceDetector.setPreviewWidth(previewWidth);
                f.x.b.b.j.j.a_2 cameraDevice = (f.x.b.b.j.j.a_2) cameraV;
                cameraId = cameraDevice.c();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                // CameraInfo gives the real facing and sensor orientation, which are stored in
                // FaceVerifyConfig for other parts of the SDK.
                Camera.getCameraInfo(cameraId, cameraInfo);
                //实际摄像头朝向
                cameraFacing = cameraInfo.facing;
                //实际摄像头角度
                cameraOrientation = cameraInfo.orientation;
                //设置展示角度
                WLogger.d("FaceRecordFragment", "cameraInfo.orientation =" + cameraInfo.orientation);
                // Called after cameraFacing is read from CameraInfo, so on the matching model the
                // override to 1 is what gets stored as the current facing.
                applyDisplayOrientation(cameraDevice.a(), cameraOrientation);
                FaceVerifyConfig.getInstance().setCameraFacing(1);
                FaceVerifyConfig.getInstance().setCurCameraFacing(cameraFacing);
                FaceVerifyConfig.getInstance().setCameraOrientation(cameraOrientation); // 记录摄像头的角度
                int tag = FaceVerifyConfig.getInstance().getTag();
                int rotatNum;             //翻转角度
                WLogger.d("FaceRecordFragment", "cameraOpened ,tag=" + tag);
                // Tag 7 reports a 90 rotation and every other tag reports 270. This is the same
                // tag that showLastPic switches on.
                if (tag == 7) {
                    WLogger.d("FaceRecordFragment", "ROTATE 90");
                    rotatNum = 90;
                } else {
                    WLogger.d("FaceRecordFragment", "ROTATE 270");
                    rotatNum = 270;
                }
                Param.setRolateInfo(String.valueOf(rotatNum));
                // The layout is resized on the UI thread to match the chosen preview size.
                setPreviewSize();
                // The H.264 path is fetched only with MediaCodec enabled, so videoPath stays null
                // otherwise and checkRecordFile treats the video as missing.
                if (FaceVerifyConfig.getInstance().useMediaCodec()) {
                    videoPath = WeMediaManager.getInstance().getH264Path();
                }
            }
        };

        WLogger.d("FaceRecordFragment", " mWeCamera.registerCameraListener");
        weCamera.a(cameraListener);
    }




    /**
     * Runs for every preview frame. Detection happens only in FINDFACE, ACTPREPARE and
     * ACTIVEDETECT. In UPLOAD, one frame becomes the blurred backdrop. Other steps, including
     * FINISHED, ignore frames.
     */
    public final void handlePreviewFrame(f.x.b.b.l.a_2 frame) {

        if (verifyStatus.getCurrentStep() != null) {
            if (verifyStatus.getCurrentStep().equals(FaceVerifyStatus.Mode.FINDFACE)
                    || verifyStatus.getCurrentStep().equals(FaceVerifyStatus.Mode.ACTPREPARE)
                    || verifyStatus.getCurrentStep().equals(FaceVerifyStatus.Mode.ACTIVEDETECT)) {

                faceDetector.detect(frame.a(), previewWidth, previewHeight);
            }

            if (verifyStatus.getCurrentStep().equals(FaceVerifyStatus.Mode.UPLOAD)) {
                // blurDone is set even when the API level is below 17, so the version check and
                // log run only once.
                if (!blurDone) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        showLastPic(frame.a());
                    } else {
                        WLogger.e("FaceRecordFragment", "android version is below 17! CANT BLUR!");
                    }
                    blurDone = true;
                }

            }

        } else {
            WLogger.e("FaceRecordFragment", "faceVerifyStatus.getmCurrentStep()=null");
        }
    }

    @Override
    public void setFaceTip(String hint) {
    }

    /**
     * Stops the flow and shows a retry dialog. Retry returns to PREVIEW; cancel reports the
     * failure to the listener and finishes the activity.
     */
    public final void showFailDialog(final String result, final String tryAgainNotice,
                                     final String domain, final String code, final String reason) {

        // 设置页面状态为结束，停止一些handler的更新和监听
        verifyStatus.setCurrentStep(FaceVerifyStatus.Mode.FINISHED);
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built only while retryDialog is null; otherwise the existing
                // dialog and its texts are shown again. onPreview clears the field, so the next
                // failure builds a new one.
                if (retryDialog == null) {
                    if (getActivity() == null) {
                        return;
                    }
                    TipDialog dialog = new TipDialog(getActivity());
                    dialog.setTitleText(result);
                    dialog.setContentText(tryAgainNotice);
                    dialog.setPositiveText(getStringById(R.string.wbcf_try_again));
                    dialog.setNegativeText(getStringById(R.string.wbcf_no_try));

                    retryDialog = dialog;

                    retryDialog.setOnButtonClickListener(new TipDialog.OnButtonClickListener() {
                        // 确定按钮
                        @Override
                        public void onPositiveClick() {

                            if (retryDialog != null) {
                                retryDialog.dismiss();
                            }

                            // Setting tryAgain before moving to PREVIEW lets onPreview restore the
                            // UI and refetch active types.
                            tryAgain = true;

                            verifyStatus.setCurrentStep(FaceVerifyStatus.Mode.PREVIEW);
                        }

                        // 取消按钮
                        @Override
                        public void onNegativeClick() {

                            if (retryDialog != null) {
                                retryDialog.dismiss();
                            }

                            // The listener result carries the domain, code and reason passed to
                            // showFailDialog, with the dialog's notice text as the description.
                            EventReporter.trackEvent(getActivity().getApplicationContext(), "active_returnresult", code + "," + reason, null);
                            verifySdk.setIsFinishedVerify(true);
                            if (verifySdk.getWbFaceVerifyResultListener() != null) {

                                WbFaceVerifyResult result = new WbFaceVerifyResult();
                                result.setIsSuccess(false);
                                result.setOrderNo(verifySdk.getOrderNo());
                                result.setSign(null);
                                WbFaceError error = new WbFaceError();
                                error.setDomain(domain);
                                error.setCode(code);
                                error.setDesc(tryAgainNotice);
                                error.setReason(reason);
                                result.setError(error);

                                verifySdk.getWbFaceVerifyResultListener().onFinish(result);
                            }

                            if (getActivity() != null) {
                                getActivity().finish();
                            }

                        }
                    });
                }
                // Showing the dialog is skipped if the activity has gone away or is finishing by
                // the time the post runs.
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        retryDialog.show();
                    }
                }
            }
        });

    }

    /**
     * «活体检测部分»
     *
     * @param isTryAgain 用于区分是否是重试请求
     */

    public final void requestActiveTypes(final boolean isTryAgain) {
        // 是否是重试
        String retryFlag = isTryAgain ? "1" : "0";

        // The local retryFlag shadows the field and is sent as "1" or "0" with the request; the
        // field used in results is not touched.
        String requestUrl;

        String compareType = verifySdk.getCompareType();
        // Compare type "none" uses the action-live endpoint and any other type uses the middle
        // endpoint, both carrying the version and csrf token.
        if (compareType.equals("none")) {
            requestUrl = "api/actionlive/getactivetype" + "?" +
                    "version=" + Param.getVersion() + "&" +
                    "csrfToken=" + Param.getCsrfToken();
        } else {
            requestUrl = "api/middle/getactivetype" + "?" +
                    "version=" + Param.getVersion() + "&" +
                    "csrfToken=" + Param.getCsrfToken();
        }
        GetFaceActiveCompareType.requestExec(requestUrl,compareType, verifySdk.isDesensitizationMode(),
                verifySdk.isHasUserInfo(), retryFlag,
                new BaseCallback<GetFaceActiveCompareType.GetFaceCompareTypeResponse>() {
                    @Override
                    public void onSuccess(WeReq req, GetFaceActiveCompareType.GetFaceCompareTypeResponse baseResponse) {
                        if (baseResponse != null) {
                            // Only code "0" with a non-null result stores the active types. Every
                            // other outcome opens the retry dialog.
                            if (baseResponse.code.equals("0")) {
                                GetFaceActiveCompareType.Result result = baseResponse.result;
                                if (result != null) {

                                    verifySdk.setActivityTypes(result.activeType);

                                } else {
                                    WLogger.w("FaceRecordFragment", "result is null!");
                                    //错误弹窗提示
                                    showFailDialog(getStringById(R.string.wbcf_network_fail),
                                            getStringById(R.string.wbcf_network_error),
                                            "WBFaceErrorDomainGetInfoServer",
                                            "31200", "result为空");
                                }


                            } else {
                                //后台返回错误msg
                                WLogger.w("FaceRecordFragment", "baseResponse code:" + baseResponse.code + "; Msg: " + baseResponse.msg);
                                //错误弹窗提示
                                showFailDialog(getStringById(R.string.wbcf_network_fail),
                                        getStringById(R.string.wbcf_network_error),
                                        "WBFaceErrorDomainGetInfoServer",
                                        baseResponse.code,
                                        baseResponse.msg);
                            }
                        } else {

                            WLogger.w("FaceRecordFragment", "baseResponse is null!");
                            //错误弹窗提示
                            showFailDialog(getStringById(R.string.wbcf_network_fail),
                                    getStringById(R.string.wbcf_network_error),
                                    "WBFaceErrorDomainGetInfoServer",
                                    "31200",
                                    "baseResponse is null!");

                        }
                    }


                    @Override
                    public void onFailed(WeReq req, WeReq.ErrType errType, int errCode, String msg, IOException e) {
                        //请求失败弹窗
                        WLogger.w("FaceRecordFragment", "fail：" + msg);

                        // Network failures use the network domain and code 31100, with the
                        // transport code and message joined into the reason.
                        showFailDialog(getStringById(R.string.wbcf_network_fail),
                                getStringById(R.string.wbcf_request_fail), "WBFaceErrorDomainGetInfoNetwork",
                                "31100", "code=" + errCode + "msg=" + msg);

                    }
                });
    }


    /**
     * «上传部分»
     * 蒙板显示最后一帧照片
     */
    public final void showLastPic(byte[] data) {

        // Turns the last preview frame into a blurred bitmap behind the upload animation. The
        // FaceVerifyConfig tag selects the rotation and mirroring: 1 none, 5 rotate 90 and mirror,
        // 6 rotate 90, 7 rotate 270 and mirror. Other tags show nothing.
        Bitmap myBitmapOrigin;
        Bitmap myBitmapRotateMirror;

        WLogger.d("FaceRecordFragment", "showLastPic");

        int tag = FaceVerifyConfig.getInstance().getTag();
        switch (tag) {
            case 1:
                WLogger.d("FaceRecordFragment", "showLastPic ROTATE_CLOCKWISE_0");

                myBitmapOrigin = convertToBitmap(data);

                if (myBitmapOrigin != null) {
                    Bitmap faceBlur = BlurUtils.blur(getActivity().getApplicationContext(), myBitmapOrigin);

                    if (faceBlur != null) {
                        showBlurredPreview(faceBlur);
                    } else {
                        WLogger.e("FaceRecordFragment", "showLastPic blur is null");
                    }
                } else {
                    WLogger.e("FaceRecordFragment", "onPreviewFrame bitmap is null");
                }
                break;
            case 5:
                WLogger.d("FaceRecordFragment", "showLastPic ROTATE_CLOCKWISE_90_MIRROR");

                myBitmapOrigin = convertToBitmap(Util.rotateNV21Degree90(data, previewWidth, previewHeight));

                if (myBitmapOrigin != null) {
                    //mirror
                    Matrix matrix = new Matrix();
                    // A horizontal scale of -1 flips the rotated bitmap left to right;
                    // createBitmap applies that matrix to a new bitmap.
                    matrix.postScale(-1.f, 1.f);
                    myBitmapRotateMirror = Bitmap.createBitmap(myBitmapOrigin, 0, 0, myBitmapOrigin.getWidth(), myBitmapOrigin.getHeight(), matrix, true);

                    Bitmap faceBlur = BlurUtils.blur(getActivity().getApplicationContext(), myBitmapRotateMirror);
                    if (faceBlur != null) {
                        showBlurredPreview(faceBlur);
                    } else {
                        WLogger.e("FaceRecordFragment", "showLastPic blur is null");
                    }
                } else {
                    WLogger.e("FaceRecordFragment", "onPreviewFrame bitmap is null");
                }
                break;
            case 6:
                WLogger.d("FaceRecordFragment", "showLastPic ROTATE_CLOCKWISE_90");

                myBitmapOrigin = convertToBitmap(Util.rotateNV21Degree90(data, previewWidth, previewHeight));

                if (myBitmapOrigin != null) {

                    Bitmap faceBlur = BlurUtils.blur(getActivity().getApplicationContext(), myBitmapOrigin);

                    if (faceBlur != null) {
                        showBlurredPreview(faceBlur);
                    } else {
                        WLogger.e("FaceRecordFragment", "showLastPic blur is null");
                    }
                } else {
                    WLogger.e("FaceRecordFragment", "onPreviewFrame bitmap is null");
                }
                break;
            case 7:
                WLogger.d("FaceRecordFragment", "showLastPic ROTATE_CLOCKWISE_270_MIRROR");

                // Tag 7 rotates by 270 with ImageUtils, while tags 5 and 6 rotate by 90 with the
                // recording Util.
                myBitmapOrigin = convertToBitmap(ImageUtils.rotateNV21Degree270(data, previewWidth, previewHeight));

                if (myBitmapOrigin != null) {
                    //mirror
                    Matrix matrix = new Matrix();
                    matrix.postScale(-1.f, 1.f);

                    myBitmapRotateMirror = Bitmap.createBitmap(myBitmapOrigin, 0, 0, myBitmapOrigin.getWidth(), myBitmapOrigin.getHeight(), matrix, true);

                    Bitmap faceBlur = BlurUtils.blur(getActivity().getApplicationContext(), myBitmapRotateMirror);
                    if (faceBlur != null) {
                        showBlurredPreview(faceBlur);
                    } else {
                        WLogger.e("FaceRecordFragment", "showLastPic blur is null");
                    }
                } else {
                    WLogger.e("FaceRecordFragment", "onPreviewFrame bitmap is null");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Compresses an NV21 frame to JPEG and decodes it into a Bitmap. The frame is read as
     * previewHeight wide and previewWidth tall, which matches the swapped size left by a 90 or 270
     * rotation.
     */
    public final Bitmap convertToBitmap(byte[] data) {

        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
        outputstream.reset();
        // For a 640x480 preview, the crop rectangle and YuvImage are both 480 wide and 640 tall.
        Rect rect = new Rect(0, 0, getPreviewHeight(), getPreviewWidth());
        YuvImage yuvImage = new YuvImage(data,
                ImageFormat.NV21,
                getPreviewHeight(),
                getPreviewWidth(),
                null);
        // JPEG quality 90 is enough for an image that is blurred right afterwards.
        yuvImage.compressToJpeg(rect,
                90,
                outputstream);
        // The decoded bitmap is null if decoding fails; showLastPic checks for that and logs.
        Bitmap myBitmap = BitmapFactory.decodeByteArray(outputstream.toByteArray(), 0, outputstream.size());
        try {
            outputstream.reset();
            outputstream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myBitmap;
    }


    @Override
    public void setCommandTextColor(final int color) {
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commandText.setTextColor(color);
            }
        });
    }

    /**
     * 设置百分比
     */
    @Override
    public void setPercentText(final String percent) {
        // Posted to the UI thread because the detector reports percentages from its own
        // processing.
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                percentText.setText(percent);
            }
        });
    }

    /**
     * «上传部分»
     */
    public final void startUpload(final boolean isTryAgain) {

        // Returns early once the flow is FINISHED, for example after the back key, so a late
        // upload timer does not start a request.
        if (verifyStatus.getCurrentStep().equals(FaceVerifyStatus.Mode.FINISHED)) {
            WLogger.d("FaceRecordFragment", "On finish Step,No more works!");
            return;
        }
        WLogger.d("FaceRecordFragment", "startFaceUplaod!");
        EventReporter.trackEvent(getActivity().getApplicationContext(), "active_uploadpage_enter", null, null);
        previewLayout.getUploadAnimView().setVisibility(View.VISIBLE);
        // The upload animation starts below the head border and covers the border's height.
        // Example: a layout height of 1600 with a border from 300 to 900 gives an initial height
        // of 700 and an end height of 600.
        float top = previewLayout.getHeadBorderRect().top;
        float bottom = previewLayout.getHeadBorderRect().bottom;
        float height = previewLayout.getHeight();
        float init = height - bottom;
        float endGap = bottom - top;
        WLogger.d("FaceRecordFragment", "top=" + top + ";bottom=" + bottom + ";height=" + height + ";init=" + init + ";end =" + endGap);
        previewLayout.getUploadAnimView().setInitHeight(init);
        previewLayout.getUploadAnimView().setEndHeight(endGap);
        previewLayout.getUploadAnimView().startAnim(5000, 0.6f);

        //上传路径，可能为空
        final String bestPath = verifySdk.getPicPath();
        final String videoPath = verifySdk.getVideoPath();
        final String compareType = verifySdk.getCompareType();
        String activeTypes = verifySdk.getActivityTypes();
        final boolean desensitizationMode = verifySdk.isDesensitizationMode();
        // Requires a non-null picture path, which checkRecordFile has just checked. A path
        // containing "LIVE" sends ";liveImage=1;", anything else ";liveImage=0;".
        String isLiveImage = verifySdk.getPicPath().contains("LIVE") ? ";liveImage=1;" : ";liveImage=0;";

        // Compare type "sourceImage" sends the caller's source photo type and content along with
        // the picture and video. Other types go to requestExec.
        if (compareType.equals("sourceImage")) {
            final String url = "api/middle/facecompare";
            GetFaceCompareResultMidMode.requestSrcExec(url, desensitizationMode, verifySdk.getSrcPhotoType(), verifySdk.getSrcPhotoString(), isTryAgain, verifySdk.isHasUserInfo(),
                    videoPath, bestPath, activeTypes, isLiveImage, new BaseCallback<GetFaceCompareResultMidMode.Response>() {
                        @Override
                        public void onSuccess(WeReq request, GetFaceCompareResultMidMode.Response response) {
                            if (response != null) {
                                WLogger.d("FaceRecordFragment", "response not null!");

                                // Success needs code "0", a result, and result.pass. Passing
                                // stores the sign and goes to the success page; a failed
                                // comparison reports through cameraFail in the AI server domain.
                                if (response.code != null && response.code.equals("0")) {
                                    //接口返回正常
                                    WLogger.d("FaceRecordFragment", "response success!");
                                    GetFaceCompareResultMidMode.Result result = response.result;
                                    if (result != null) {
                                        liveRate = result.liveRate;
                                        similarity = result.sim;
                                        WLogger.d("FaceRecordFragment", "result is not null!");
                                        // 相似度
                                        WLogger.d("FaceRecordFragment", "sim=" + result.sim + "; thr=" + result.thr);
                                        if (result.pass) {
                                            sign = response.sign;
                                            successToResultPage(bestPath);
                                        } else {
                                            // cameraFail only posts failToResultPage, so the
                                            // values assigned after it here are set before that
                                            // post is queued.
                                            cameraFail("WBFaceErrorDomainRemoteAIServer");
                                            liveRate = result.liveRate;
                                            similarity = result.sim;
                                            sign = null;
                                        }
                                    } else {
                                        WLogger.e("FaceRecordFragment", "result is null!");
                                        errorCode = "41005";
                                        errorMsg = "WBFaceErrorDomainRemoteAIServer" + "Result is null!";
                                        failSign = getStringById(R.string.wbcf_verify_fail);
                                        retryFlag = "0";
                                        cameraFail("WBFaceErrorDomainRemoteAIServer");
                                    }
                                } else {
                                    if (response.code != null) {
                                        /*接口返回错误，code不为0*/
                                        WLogger.e("FaceRecordFragment", "response code = " + response.code + ";msg:" + response.msg);
                                        errorCode = response.code;
                                        errorMsg = response.msg;

                                        // Code 31103 ends the check at once through the listener
                                        // and finishes the activity, with no result page or retry
                                        // dialog.
                                        if (errorCode.equals("31103")) {
                                            verifySdk.setIsFinishedVerify(true);
                                            //超出次数，返回给调用方
                                            if (verifySdk.getWbFaceVerifyResultListener() != null) {
                                                WbFaceVerifyResult result = new WbFaceVerifyResult();
                                                result.setIsSuccess(false);
                                                result.setOrderNo(verifySdk.getOrderNo());
                                                result.setSign(null);
                                                WbFaceError error = new WbFaceError();
                                                error.setDomain("WBFaceErrorDomainRemoteAIServer");
                                                error.setCode(errorCode);
                                                error.setDesc("穿帮攻击超出次数");
                                                error.setReason("穿帮攻击超出次数");
                                                result.setError(error);
                                                verifySdk.getWbFaceVerifyResultListener().onFinish(result);
                                            }
                                            if (getActivity() != null) {
                                                getActivity().finish();
                                            }
                                        } else {
                                            cameraFail("WBFaceErrorDomainRemoteAIServer");
                                        }
                                    }
                                }
                            } else {
                                WLogger.d("FaceRecordFragment", "response is null!");
                                errorCode = "41005";
                                errorMsg = "WBFaceErrorDomainRemoteAIServer" + "Response is null!";
                                failSign = getStringById(R.string.wbcf_verify_fail);
                                retryFlag = "0";
                                cameraFail("WBFaceErrorDomainRemoteAIServer");
                            }
                        }

                        // 接口失败
                        @Override
                        public void onFailed(WeReq req, WeReq.ErrType errType, int errCode, String msg, IOException e) {
                            // Transport failures report 41001 in the network-exception domain with
                            // a timeout message as failSign.
                            errorCode = "41001";
                            errorMsg = "WBFaceErrorDomainParseNetWorkException" + "code=" + errCode + "msg=" + msg;
                            failSign = getStringById(R.string.wbcf_request_timeout_try_again);
                            retryFlag = "0";
                            WLogger.w("FaceRecordFragment", errorMsg);
                            cameraFail("WBFaceErrorDomainParseNetWorkException");
                        }
                    });
        } else {
            final String url = "api/middle/facecompare";
            // Compare type "none" posts to the action-live upload path; any other type posts to
            // the middle compare path. The response handling below matches the source-image
            // branch.
            GetFaceCompareResultMidMode.requestExec(compareType.equals("none") ? "api/actionlive/upload":url, compareType, desensitizationMode, isTryAgain, videoPath, bestPath, activeTypes, isLiveImage,
                    new BaseCallback<GetFaceCompareResultMidMode.Response>() {
                        @Override
                        public void onSuccess(WeReq request, GetFaceCompareResultMidMode.Response response) {
                            if (response != null) {
                                WLogger.d("FaceRecordFragment", "response not null!");

                                if (response.code != null && response.code.equals("0")) {
                                    //接口返回正常
                                    WLogger.d("FaceRecordFragment", "response success!");
                                    GetFaceCompareResultMidMode.Result result = response.result;
                                    if (result != null) {
                                        liveRate = result.liveRate;
                                        similarity = result.sim;
                                        WLogger.d("FaceRecordFragment", "result is not null!");
                                        // 相似度
                                        WLogger.d("FaceRecordFragment", "sim=" + result.sim + "; thr=" + result.thr);
                                        if (result.pass) {
                                            sign = response.sign;
                                            successToResultPage(bestPath);
                                        } else {
                                            cameraFail("WBFaceErrorDomainRemoteAIServer");
                                            liveRate = result.liveRate;
                                            similarity = result.sim;
                                            sign = null;
                                        }
                                    } else {
                                        WLogger.e("FaceRecordFragment", "result is null!");
                                        errorCode = "41005";
                                        errorMsg = "WBFaceErrorDomainRemoteAIServer" + "Result is null!";
                                        failSign = getStringById(R.string.wbcf_verify_fail);
                                        retryFlag = "0";
                                        cameraFail("WBFaceErrorDomainRemoteAIServer");
                                    }
                                } else {
                                    if (response.code != null) {
                                        /*接口返回错误，code不为0*/
                                        WLogger.e("FaceRecordFragment", "response code = " + response.code + ";msg:" + response.msg);
                                        errorCode = response.code;
                                        errorMsg = response.msg;

                                        if (errorCode.equals("31103")) {
                                            verifySdk.setIsFinishedVerify(true);
                                            //超出次数，返回给调用方
                                            if (verifySdk.getWbFaceVerifyResultListener() != null) {
                                                WbFaceVerifyResult result = new WbFaceVerifyResult();
                                                result.setIsSuccess(false);
                                                result.setOrderNo(verifySdk.getOrderNo());
                                                result.setSign(null);
                                                WbFaceError error = new WbFaceError();
                                                error.setDomain("WBFaceErrorDomainRemoteAIServer");
                                                error.setCode(errorCode);
                                                error.setDesc("穿帮攻击超出次数");
                                                error.setReason("穿帮攻击超出次数");
                                                result.setError(error);
                                                verifySdk.getWbFaceVerifyResultListener().onFinish(result);
                                            }
                                            if (getActivity() != null) {
                                                getActivity().finish();
                                            }
                                        } else {
                                            cameraFail("WBFaceErrorDomainRemoteAIServer");
                                        }
                                    }
                                }
                            } else {
                                WLogger.d("FaceRecordFragment", "response is null!");
                                errorCode = "41005";
                                errorMsg = "WBFaceErrorDomainRemoteAIServer" + "Response is null!";
                                failSign = getStringById(R.string.wbcf_verify_fail);
                                retryFlag = "0";
                                cameraFail("WBFaceErrorDomainRemoteAIServer");
                            }

                        }

                        // 接口失败
                        @Override
                        public void onFailed(WeReq req, WeReq.ErrType errType, int errCode, String msg, IOException e) {
                            errorCode = "41001";
                            errorMsg = "WBFaceErrorDomainParseNetWorkException" + "code=" + errCode + "msg=" + msg;
                            failSign = getStringById(R.string.wbcf_request_timeout_try_again);
                            retryFlag = "0";
                            WLogger.w("FaceRecordFragment", errorMsg);
                            cameraFail("WBFaceErrorDomainParseNetWorkException");
                        }
                    });

        }
    }

    /**
     * Ends a passed check. It either shows the result fragment or reports success to the listener
     * and finishes. It returns without doing anything if the activity is gone or finishing.
     */
    public final void successToResultPage(String bestPath) {

        if (getActivity() == null) {
            WLogger.d("FaceRecordFragment", "successToResultPage Activity is null");
            return;
        }
        if (getActivity().isFinishing()) {
            WLogger.d("FaceRecordFragment", "successToResultPage Activity is finishing!");
            return;
        }
        WLogger.d("FaceRecordFragment", "successToResultPage");
        EventReporter.trackEvent(getActivity().getApplicationContext(), "active_returnresult", "刷脸成功", null);
        String base64 = null;
        try {
            // A read or encode failure is only logged, leaving base64 null in the bundle or the
            // listener result.
            base64 = Base64.encodeToString(ImageUtils.readFileBytes(bestPath), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e("FaceRecordFragment", "返回base64 string exception：" + e.getMessage());
        }
        // The success page gets the shared bundle. errorCode and errorMsg are whatever earlier
        // paths left there, which is null if nothing failed earlier.
        if (verifySdk.isShowSuccessPage()) {
            resultBundle.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS", true);
            resultBundle.putBoolean("faceLocalError", false);
            resultBundle.putString("faceCode", errorCode);
            resultBundle.putString("faceMsg", errorMsg);
            resultBundle.putString("sign", sign);
            resultBundle.putString("isRetry", retryFlag);
            resultBundle.putString("liveRate", liveRate);
            resultBundle.putString("similiraty", similarity);
            resultBundle.putString("userImageString", base64);
            ((FaceVerifyActivity) getActivity()).switchFragment(FaceVerifyActivity.FragmentType.FaceResultFragment, resultBundle);
        } else {
            // Marks the check as finished before notifying the listener, then dismisses any retry
            // dialog and finishes the activity.
            verifySdk.setIsFinishedVerify(true);
            //告诉OnActivity 这次识别成功了

            if (verifySdk.getWbFaceVerifyResultListener() != null) {

                WbFaceVerifyResult result = new WbFaceVerifyResult();

                //成功
                result.setIsSuccess(true);
                result.setOrderNo(verifySdk.getOrderNo());
                result.setSign(sign);
                result.setLiveRate(liveRate);
                result.setSimilarity(similarity);
                result.setUserImageString(base64);

                result.setError(null);  //成功返回null

                verifySdk.getWbFaceVerifyResultListener().onFinish(result);
            }

            if (retryDialog != null) {
                retryDialog.dismiss();
                retryDialog = null;
            }

            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Starts the shake-head action. It cancels the other two action timers so only one prompt
     * repeats, and sets the prompt text.
     */
    @Override
    public boolean onShakeHead() {

        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }

        if (openMouthTimer != null) {
            openMouthTimer.cancel();
            openMouthTimer = null;
        }

        WLogger.i("FaceRecordFragment", "shakeHead");
        commandText.setText(R.string.wbcf_shake_head);

        // With a 15000 total and a 3000 interval, the shake-head voice replays on each tick.
        // onFinish does nothing, so moving on is left to the detector.
        shakeHeadTimer = new CountDownTimer(15000, 3000) {

            @Override
            public void onFinish() {

            }

            @Override
            public void onTick(long millisUntilFinished) {
                playVoice(R.raw.wbcf_shake_head);
            }
        }.start();

        return false;
    }


    /**
     * @param error 错误domain
     */
    public final void cameraFail(final String error) {
        // The step becomes FINISHED at once, on the calling thread, so frames and upload stop
        // before the result page is built on the UI thread.
        verifyStatus.setCurrentStep(FaceVerifyStatus.Mode.FINISHED);
        WLogger.d("FaceRecordFragment", "camera fail, need trans thread");
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                failToResultPage(error);

            }
        });


    }


    /**
     * Resets the screen for a new attempt. It picks the colours, prompts the user, makes sure
     * active types exist, and stops any recording without keeping the file.
     */
    @Override
    public boolean onPreview() {

        WLogger.i("FaceRecordFragment", "=================start preview======================");
        //返回重试后需要重新显示View
        if (tryAgain) {

            // After a retry, the blurred upload backdrop and system bars from the previous attempt
            // are hidden.
            hideSystemUi();
            previewLayout.hideBlurImageView();

        }

        // Dropping the old dialog here makes the next failure build a new dialog with its own
        // texts.
        if (retryDialog != null) {
            retryDialog = null;
        }

        //根据传入配置来区分是白底还是黑底
        if (verifySdk.getColorMode().equals("white")) {
            //主题文字蓝色
            commandText.setTextColor(getColor2(R.color.wbcf_sdk_base_blue));
            //边框50%透明度的白色
            headBorderView.setBorderColor(Color.parseColor("#80ffffff"));
        } else {
            //主题文字白色
            commandText.setTextColor(getColor2(R.color.wbcf_white));
            //边框70%透明度的白色
            headBorderView.setBorderColor(Color.parseColor("#b3ffffff"));
        }
        commandText.setText(R.string.wbcf_keep_face_in);

        playVoice(R.raw.wbcf_keep_face_in);

        // Compare type "none", or a retry, always refetches the active types. Otherwise they are
        // fetched only if they are still missing.
        if (verifySdk.getCompareType().equals("none") || tryAgain) {   //none 类型，每次都需要重新获取模式

            requestActiveTypes(false);

        } else {
            //检查是否活体类型已经获取成功
            if(verifySdk.getActivityTypes() == null) {
                // This fetch passes true, unlike the refetch above, which passes false.
                WLogger.d("FaceRecordFragment", "Oops! Login didnt get activeTypes!Try again!");
                requestActiveTypes(true);
            }
            WLogger.d("FaceRecordFragment", "Already Has activeTypes!" + "mWbCloudFaceVerifySdk.getActivityTypes() =" + verifySdk.getActivityTypes());
        }


        if (FaceVerifyConfig.getInstance().useMediaCodec()) {

            // stop(false) ends any recording left from an earlier attempt; the recording is
            // restarted in onActiveDetect.
            WeMediaManager.getInstance().stop(false);

            WLogger.i("FaceRecordFragment", "=================PREVIEW end record======================");
        }

        return true;
    }


    /**
     * @param domain 错误domain
     */
    public final void failToResultPage(String domain) {

        // Builds a failure result from the shared error fields. It shows the result fragment when
        // the SDK config allows, otherwise it notifies the listener and finishes the activity.
        if (getActivity() == null) {
            WLogger.d("FaceRecordFragment", "Activity is null");
            return;
        }
        if (getActivity().isFinishing()) {
            WLogger.d("FaceRecordFragment", "Activity is finishing!");
            return;
        }
        WLogger.d("FaceRecordFragment", "failToResultPage");
        verifyStatus.setCurrentStep(FaceVerifyStatus.Mode.FINISHED);
        EventReporter.trackEvent(getActivity().getApplicationContext(), "active_returnresult", errorCode + "," + errorMsg, null);
        if (verifySdk.isShowFailPage()) {

            resultBundle.putBoolean("FACE_UPLOAD_VERIFY_SUCCESS", false);
            // Native-process failures are flagged as local errors and carry failSign as the
            // message to show; server-side failures do not set faceShowMsg.
            if (domain.equals("WBFaceErrorDomainNativeProcess")) {
                resultBundle.putBoolean("faceLocalError", true);
                resultBundle.putString("faceShowMsg", failSign);
            } else {
                resultBundle.putBoolean("faceLocalError", false);
            }
            resultBundle.putString("faceCode", errorCode);
            resultBundle.putString("faceMsg", errorMsg);
            resultBundle.putString("sign", sign);
            resultBundle.putString("liveRate", liveRate);
            resultBundle.putString("similiraty", similarity);
            resultBundle.putString("isRetry", retryFlag);
            ((FaceVerifyActivity) getActivity()).switchFragment(FaceVerifyActivity.FragmentType.FaceResultFragment, resultBundle);
        } else {
            verifySdk.setIsFinishedVerify(true);
            //告诉OnActivity 这次识别失败了
            if (verifySdk.getWbFaceVerifyResultListener() != null) {

                WbFaceVerifyResult result = new WbFaceVerifyResult();
                result.setIsSuccess(false);
                result.setOrderNo(verifySdk.getOrderNo());
                result.setSign(sign);
                result.setLiveRate(liveRate);
                result.setSimilarity(similarity);

                WbFaceError error = new WbFaceError();
                error.setDomain(domain);  //错误码的类型
                error.setCode(errorCode);
                // The description is failSign for native-process failures and errorMsg for others,
                // while the reason is always errorMsg.
                error.setDesc(domain.equals("WBFaceErrorDomainNativeProcess") ? failSign : errorMsg);
                error.setReason(errorMsg);
                result.setError(error);

                verifySdk.getWbFaceVerifyResultListener().onFinish(result);
            }

            if (retryDialog != null) {
                retryDialog.dismiss();
                retryDialog = null;
            }

            if (getActivity() != null) {
                getActivity().finish();
            }


        }
    }

    /**
     * Clears what an earlier attempt left behind: the prepare timer, any best-picture capture in
     * progress, and the old best picture file and path.
     */
    @Override
    public boolean onFindFace() {


        WLogger.i("FaceRecordFragment", "=================start findFace======================");

        if (findFaceTimer != null) {
            findFaceTimer.cancel();
            findFaceTimer = null;
        }

        //复位之前拿最佳照片的状态
        if (bestPicRequested) {
            WLogger.d("FaceRecordFragment", "已经开始拿最佳照片了，赶紧结束");
            // endBestPic(false) cuts short a capture started by onActPrepare; the timer there
            // would otherwise end it with true.
            faceDetector.endBestPic(false);
            bestPicRequested = false;
        }

        //这里先清空老的缓存,条件：oldbestpic != null删除老缓存
        WLogger.i("FaceRecordFragment", "old best pic path：" + verifySdk.getPicPath());

        // The old file is deleted and the path cleared, so checkRecordFile cannot upload a picture
        // from an earlier attempt.
        if (verifySdk.getPicPath() != null) {
            String path = verifySdk.getPicPath();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    if (!file.delete()) {
                        WLogger.e("FaceRecordFragment", "oldBest file detele failed!");
                    } else {
                        WLogger.d("FaceRecordFragment", "oldBest file detele!");
                    }
                }
            }
            verifySdk.setPicPath(null);
        }

        verifySdk.setReset(false);

        return false;
    }

    @Override
    public boolean onFaceCheck() {
        return false;
    }

    /**
     * Loads the resource into a new one-stream SoundPool, and PlayVoiceListener plays it once
     * loading completes. It does nothing when the fragment is detached or voice is turned off.
     */
    public void playVoice(int fileName) {
        if (getActivity() == null) {
            return;
        }
        if (verifySdk.isPlayVoice()) {
            WLogger.d("FaceRecordFragment", "PlayVoice IN");

            try {

                soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 1);
                soundId = soundPool.load(getActivity().getApplicationContext(), fileName, 1);
                // Playback waits for the load-complete callback because SoundPool.load is
                // asynchronous and play would fail on an unloaded sample.
                soundPool.setOnLoadCompleteListener(new PlayVoiceListener(soundId));//加载完成后播放
            } catch (Exception playvoice) {
                playvoice.printStackTrace();
                WLogger.e("FaceRecordFragment", "playVoice exception:" + playvoice.getLocalizedMessage());
            }
        } else {
            WLogger.d("FaceRecordFragment", "Dont PlayVoice");
        }
    }

    @Override
    public boolean onFaceStable() {
        return false;
    }


    /**
     * Returns 0 when the fragment is not attached, so a late call does not touch getResources.
     */
    public final int getColor2(int colorId) {
        if (isAdded()) {
            return getResources().getColor(colorId);
        } else {
            WLogger.e("FaceRecordFragment", "the faceRecordFragment is not attached to Activity");
            return 0;
        }
    }

    /**
     * Starts best-picture capture and moves to ACTIVEDETECT after a short 500-tick countdown,
     * ending capture with true at that point.
     */
    @Override
    public boolean onActPrepare() {

        WLogger.i("FaceRecordFragment", "actPrepare");

        faceDetector.startBestPic();
        bestPicRequested = true;
        commandText.setText(R.string.wbcf_keep_face_in);

        // The local timer shadows the field until the assignment after start, which is what
        // onFindFace and onStop cancel.
        CountDownTimer findFaceTimer = new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                faceDetector.endBestPic(true);
                bestPicRequested = false;
                WLogger.d("FaceRecordFragment", "countDown FINISH, goning to ACTIVEDETECT");
                verifyStatus.setCurrentStep(FaceVerifyStatus.Mode.ACTIVEDETECT);
            }
        };
        findFaceTimer.start();

        this.findFaceTimer = findFaceTimer;
        return false;
    }


    /**
     * Returns an empty string when the fragment is not attached, which is also what the failure
     * paths then store as failSign.
     */
    public final String getStringById(int stringId) {
        if (isAdded()) {
            return getResources().getString(stringId);
        } else {
            WLogger.e("FaceRecordFragment", "the faceRecordFragment is not attached to Activity");
            return "";
        }

    }

    /**
     * Begins the action phase. It flags active detecting, which onOutOfTime checks, starts
     * recording, stops the previous prompt voice, colours the border and starts the action
     * sequence.
     */
    @Override
    public boolean onActiveDetect() {

        WLogger.i("FaceRecordFragment", "=================start activeDetect======================");

        verifyStatus.setActiveDetecting(true);

        // 开始录制
        startRecording();

        //取消各动作的倒计时
        cancelTimers();

        applyBorderBlue();

        // Active types come from requestActiveTypes; the status must have them before
        // startActiveDetect runs.
        verifyStatus.setActiveTypes(verifySdk.getActivityTypes());

        verifyStatus.startActiveDetect();

        return false;
    }

    @Override
    public boolean onActionCheck() {
        return false;
    }

    /**
     * Stops prompts and keeps the recording with stop(true). After 500 it shows the verifying text
     * on the UI thread and runs checkRecordFile.
     */
    @Override
    public boolean onUpload() {
        cancelTimers();
        WLogger.i("FaceRecordFragment", "upload");

        if (FaceVerifyConfig.getInstance().useMediaCodec()) {

            WeMediaManager.getInstance().stop(true);
            WLogger.i("FaceRecordFragment", "=================upload end record======================");
        }

        // The 500 delay runs before checkRecordFile, and the frames arriving in UPLOAD meanwhile
        // produce the blurred backdrop.
        uploadTimer = new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                WLogger.i("youtu", "=================start upload======================");
                ThreadOperate.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyBorderBlue();
                        commandText.setText("验证中");
                        if (verifySdk.getColorMode().equals("white")) {
                            commandText.setTextColor(getColor2(R.color.wbcf_sdk_base_blue));
                        } else {
                            commandText.setTextColor(getColor2(R.color.wbcf_white));
                        }
                    }
                });
                //视频录制部分
                checkRecordFile();

            }
        }.start();

        return false;
    }

    /**
     * Reports a timeout to the listener and finishes. If active detecting had started the code is
     * 41008 for the action phase, otherwise 41007 for finding the face.
     */
    @Override
    public boolean onOutOfTime() {

        WLogger.d("FaceRecordFragment", "outOfTime");

        verifySdk.setIsFinishedVerify(true);
        //告诉OnActivity 这次识别失败了
        if (verifyStatus.isActiveDetecting()) {
            WLogger.d("FaceRecordFragment", "ActiveDetect outOfTime");
            if (verifySdk.getWbFaceVerifyResultListener() != null) {

                WbFaceVerifyResult result = new WbFaceVerifyResult();
                result.setIsSuccess(false);
                result.setOrderNo(verifySdk.getOrderNo());
                result.setSign(sign);
                WbFaceError error = new WbFaceError();
                error.setDomain("WBFaceErrorDomainNativeProcess");
                error.setCode("41008");
                error.setDesc("动作检测检测超时");
                error.setReason("动作检测超时");
                result.setError(error);

                verifySdk.getWbFaceVerifyResultListener().onFinish(result);
            }
        } else {
            WLogger.d("FaceRecordFragment", "FindFace outOfTime");
            if (verifySdk.getWbFaceVerifyResultListener() != null) {

                WbFaceVerifyResult result = new WbFaceVerifyResult();
                result.setIsSuccess(false);
                result.setOrderNo(verifySdk.getOrderNo());
                result.setSign(sign);
                WbFaceError error = new WbFaceError();
                error.setDomain("WBFaceErrorDomainNativeProcess");
                error.setCode("41007");
                error.setDesc("人脸在框检测超时");
                error.setReason("预检测人脸超时");
                result.setError(error);

                verifySdk.getWbFaceVerifyResultListener().onFinish(result);
            }

        }

        if (retryDialog != null) {
            retryDialog.dismiss();
            retryDialog = null;
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
        return false;
    }

    /**
     * Reports risk control with code 41010 and no sign, then dismisses the retry dialog and
     * finishes the activity.
     */
    @Override
    public boolean onRiskControl() {

        verifySdk.setIsFinishedVerify(true);
        //告诉OnActivity 这次识别失败了
        if (verifySdk.getWbFaceVerifyResultListener() != null) {

            WbFaceVerifyResult result = new WbFaceVerifyResult();
            result.setIsSuccess(false);
            result.setOrderNo(verifySdk.getOrderNo());
            result.setSign(null);

            WbFaceError error = new WbFaceError();
            error.setDomain("WBFaceErrorDomainNativeProcess");
            error.setCode("41010");
            error.setDesc("风险控制超出次数");
            error.setReason("风险控制超出次数");
            result.setError(error);

            verifySdk.getWbFaceVerifyResultListener().onFinish(result);
        }

        if (retryDialog != null) {
            retryDialog.dismiss();
            retryDialog = null;
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
        return false;
    }


    /**
     * Tears down for the FINISHED step: it cancels recording, prepare and action timers, destroys
     * the media manager when MediaCodec is in use, and stops the detector.
     */
    @Override
    public boolean onFinished() {

        WLogger.i("FaceRecordFragment", "finished!");

        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        if (findFaceTimer != null) {
            findFaceTimer.cancel();
            findFaceTimer = null;
        }

        //取消各动作的倒计时
        cancelTimers();
        if (FaceVerifyConfig.getInstance().useMediaCodec()) {
            //销毁mediacodec
            WeMediaManager.getInstance().destroy();
        }
        faceDetector.stop(true);
        return false;
    }

    /**
     * Starts the open-mouth action. It cancels the blink and shake-head timers and replays the
     * open-mouth voice every 3000 over 15000.
     */
    @Override
    public boolean onOpenMouth() {

        //关闭上一次的动作
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        if (shakeHeadTimer != null) {
            shakeHeadTimer.cancel();
            shakeHeadTimer = null;
        }

        WLogger.i("FaceRecordFragment", "openMouth");
        commandText.setText(R.string.wbcf_open_mouth);

        openMouthTimer = new CountDownTimer(15000, 3000) {

            @Override
            public void onFinish() {

            }

            @Override
            public void onTick(long millisUntilFinished) {
                playVoice(R.raw.wbcf_open_mouth);
            }
        }.start();

        return false;
    }

    /**
     * Starts the blink action. It cancels the shake-head and open-mouth timers and replays the
     * blink voice every 3000 over 15000.
     */
    @Override
    public boolean onBlink() {

        if (shakeHeadTimer != null) {
            shakeHeadTimer.cancel();
            shakeHeadTimer = null;
        }

        if (openMouthTimer != null) {
            openMouthTimer.cancel();
            openMouthTimer = null;
        }

        WLogger.i("FaceRecordFragment", "wbcf_blinking");
        commandText.setText(R.string.wbcf_blink);

        blinkTimer = new CountDownTimer(15000, 3000) {

            @Override
            public void onFinish() {

            }

            @Override
            public void onTick(long millisUntilFinished) {
                playVoice(R.raw.wbcf_blinking);
            }
        }.start();

        return false;
    }

    /**
     * Posted to the UI thread, so the detector can change the prompt from its own thread.
     */
    @Override
    public void setCommandText(final int resId) {
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commandText.setText(resId);
            }
        });
    }


    /**
     * The top-left back control cancels the check with 41000. It marks FINISHED first so running
     * steps stop before the listener is told and the activity finishes.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.wbcf_back_rl) {

            //点击按钮，页面状态转为FINISH，其它方法不执行

            WLogger.d("FaceRecordFragment", "onLeftClick() ");

            verifyStatus.setCurrentStep(FaceVerifyStatus.Mode.FINISHED);

            verifySdk.setIsFinishedVerify(true);
            //告诉OnActivity 这次识别失败了
            if (verifySdk.getWbFaceVerifyResultListener() != null) {
                // The exit event is recorded only when a result listener is registered.
                EventReporter.trackEvent(getActivity().getApplicationContext(), "active_facepage_exit_self", "左上角返回", null);

                WbFaceVerifyResult result = new WbFaceVerifyResult();
                result.setIsSuccess(false);
                result.setOrderNo(verifySdk.getOrderNo());
                result.setSign(null);
                WbFaceError error = new WbFaceError();
                error.setDomain("WBFaceErrorDomainNativeProcess");
                error.setCode("41000");
                error.setDesc("用户取消");
                error.setReason("左上角返回键：用户验证中取消");
                result.setError(error);

                verifySdk.getWbFaceVerifyResultListener().onFinish(result);
            }

            if (retryDialog != null) {
                retryDialog.dismiss();
                retryDialog = null;
            }

            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }


    /**
     * 配置变化后重启相机预览
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WLogger.i("FaceRecordFragment", "onConfigurationChanged");
        if(weCamera.a()){
            weCamera.d();
            weCamera.b();
        }
    }


    /**
     * Reads the retry flag, creates the step machine with this fragment as both callbacks, starts
     * watching the home key, and loads the face model. If the model fails to load it reports 41012
     * and finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        WLogger.d("FaceRecordFragment", "onCreate");
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            tryAgain = getArguments().getBoolean("isTryAgain");
            WLogger.d("FaceRecordFragment", "isTryAgain =" + tryAgain);
        }

        verifySdk = WbCloudFaceVerifySdk.getInstance();
        // verifyStatus is created here and setupCamera uses it, so onCreate must run before camera
        // setup.
        verifyStatus = new FaceVerifyStatus(this, this);
        EventReporter.trackEvent(getActivity().getApplicationContext(), "active_facepage_enter", null, null);
        //初始化home按键监听
        homeKeyReceiver = new HomeKeyWatcher(getActivity().getApplicationContext());
        homeKeyReceiver.setOnHomeKeyListener(new HomeKeyListener(verifySdk, retryDialog, getActivity(), verifyStatus));

        //初始化模型
        String result = verifySdk.getYtModelLoc();
        boolean initOk;
        // A model location from the SDK config is used when set; otherwise the model loads from
        // the packaged assets.
        if (result != null) {
            WLogger.d("FaceRecordFragment", "YTModelLoc=" + result);
            initOk = YTUtils.initModel(getActivity().getApplicationContext(), result);
        } else {
            WLogger.d("FaceRecordFragment", "use assets YTModelLoc");
            initOk = YTUtils.initModel(getActivity().getApplicationContext());
        }

        //如果没有初始化好模型，则退出sdk
        if (!initOk) {

            //告诉OnActivity 这次识别失败了
            verifyStatus.setCurrentStep(FaceVerifyStatus.Mode.FINISHED);
            // Marking FINISHED stops onStart and onResume from restarting the flow while the
            // activity finishes.
            verifySdk.setIsFinishedVerify(true);

            EventReporter.trackEvent(getActivity().getApplicationContext(), "active_returnresult", "初始化模型失败", null);

            if (verifySdk.getWbFaceVerifyResultListener() != null) {

                WbFaceVerifyResult result1 = new WbFaceVerifyResult();
                result1.setIsSuccess(false);
                result1.setOrderNo(verifySdk.getOrderNo());
                result1.setSign(null);
                WbFaceError error = new WbFaceError();
                error.setDomain("WBFaceErrorDomainNativeProcess");
                error.setCode("41012");
                error.setDesc("初始化模型失败，请重试");
                error.setReason("初始化模型失败");
                result1.setError(error);

                verifySdk.getWbFaceVerifyResultListener().onFinish(result1);
            }

            if (retryDialog != null) {
                retryDialog.dismiss();
                retryDialog = null;
            }

            if (getActivity() != null) {
                getActivity().finish();
            }

        }
    }

    /**
     * Cancels the action timers and releases the voice pool; camera and detector teardown happen
     * in onStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        WLogger.i("FaceRecordFragment", "onDestroy");
        cancelTimers();
    }


    /**
     * Stops prompts, home-key watching and the overall timeout whenever the fragment leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        WLogger.d("FaceRecordFragment", "onPause");
        super.onPause();

        cancelTimers();

        if (homeKeyReceiver != null) {
            homeKeyReceiver.stopWatch();
        }

        timeoutTimer.cancel();
    }

    /**
     * Re-arms back-key handling, home-key watching and the timeout, then enters PREVIEW unless the
     * flow is already FINISHED.
     */
    @Override
    public void onResume() {
        super.onResume();
        WLogger.d("FaceRecordFragment", "onResume");

        setKeyListener();

        //监听home键
        if (homeKeyReceiver != null) {
            homeKeyReceiver.startWatch();
        }

        timeoutTimer.start(getActivity().getApplicationContext());
        //检查当前算法处理是否已经完成整个过程
        FaceVerifyStatus.Mode status = verifyStatus.getCurrentStep();
        // onStop sets FINISHED, so coming back from the background does not restart the check
        // here.
        if (status != null && status.equals(FaceVerifyStatus.Mode.FINISHED)) {
            WLogger.e("FaceRecordFragment", "already finished!");
            return;
        }

        verifyStatus.setCurrentStep(FaceVerifyStatus.Mode.PREVIEW);
    }



    /**
     * Skips calling into the camera once the flow is FINISHED. weCamera can be null only if
     * setFragmentView has not built it.
     */
    @Override
    public void onStart() {
        WLogger.d("FaceRecordFragment", "onStart");
        super.onStart();

        //检查当前算法处理是否已经完成整个过程
        FaceVerifyStatus.Mode status = verifyStatus.getCurrentStep();
        if (status != null && status.equals(FaceVerifyStatus.Mode.FINISHED)) {
            WLogger.e("FaceRecordFragment", "already finished!");
            return;
        }

        if(weCamera!=null){
            weCamera.b();
        }
    }

    /**
     * Unregisters the camera listener and tears the camera down, marks FINISHED, and stops the
     * detector. It then clears the detector's callback so late results do not reach this fragment,
     * and cancels every timer it owns.
     */
    @Override
    public void onStop() {
        WLogger.i("FaceRecordFragment", "onStop");
        super.onStop();

        if(weCamera!=null){
            weCamera.d();
            weCamera.b(cameraListener);
            weCamera.e();
        }

        verifyStatus.setCurrentStep(FaceVerifyStatus.Mode.FINISHED);

        faceDetector.stop(true);
        faceDetector.setDetectCallback(null);

        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
            WLogger.i("FaceRecordFragment", "recordCdt.cancel() and null");
        }

        if (findFaceTimer != null) {
            findFaceTimer.cancel();
            findFaceTimer = null;
        }

        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
        }
        //取消各动作的倒计时
        cancelTimers();

    }

    /**
     * Inflates the layout, registers the back control's click and runs setupCamera, which builds
     * views, detector and camera in that order.
     */
    @Override
    public void setFragmentView() {
        WLogger.d("FaceRecordFragment", "setFragmentView");
        setContentLayout(R.layout.wbcf_face_record_layout);
        initBaseView();
        setClickListener(R.id.wbcf_back_rl);
        setupCamera();
    }

    /**
     * Starts MediaCodec recording with the current camera id and preview size, and stops it with
     * stop(true) after 15000 if nothing ends it first. It does nothing without MediaCodec or once
     * detached.
     */
    public final void startRecording() {

        // 开始录制
        if (FaceVerifyConfig.getInstance().useMediaCodec()) {

            if(getActivity()==null){
                return;
            }
            // If the codec cannot be created, the flow continues without video, and
            // checkRecordFile then handles the missing or undersized file.
            if (WeMediaManager.getInstance().createMediaCodec(getActivity().getApplicationContext(), cameraId, getPreviewWidth(), getPreviewHeight())) {
                WeMediaManager.getInstance().start();

                CountDownTimer recordTimer = new CountDownTimer(15000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        WLogger.i("FaceRecordFragment", "record finish");
                        WeMediaManager.getInstance().stop(true);
                        WLogger.i("FaceRecordFragment", "=================recordCtd end record======================");
                    }
                };
                recordTimer.start();
                this.recordTimer = recordTimer;
                WLogger.i("youtu", "=================start record======================");
            } else {
                WLogger.e("FaceRecordFragment", "createMediaCodec failed, not record");
            }
        }

    }

    /**
     * Catches the hardware back key on the fragment's root view; getView must not be null, as it
     * is after onResume. The view takes focus in touch mode so it receives key events.
     */
    public final void setKeyListener() {

        final View v = getView();

        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {


                // Only ACTION_UP of the back key cancels, with code 41000, so the down event does
                // not also trigger it.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {

                    WLogger.d("FaceRecordFragment", "KEYCODE_BACK");

                    verifyStatus.setCurrentStep(FaceVerifyStatus.Mode.FINISHED);

                    verifySdk.setIsFinishedVerify(true);
                    //告诉OnActivity 这次识别失败了
                    if (verifySdk.getWbFaceVerifyResultListener() != null) {
                        EventReporter.trackEvent(getActivity().getApplicationContext(), "active_facepage_exit_self", "手机返回键", null);
                        WbFaceVerifyResult result = new WbFaceVerifyResult();
                        result.setIsSuccess(false);
                        result.setOrderNo(verifySdk.getOrderNo());
                        result.setSign(null);
                        WbFaceError error = new WbFaceError();
                        error.setDomain("WBFaceErrorDomainNativeProcess");
                        error.setCode("41000");
                        error.setDesc("用户取消");
                        error.setReason("手机返回键：用户验证中取消");
                        result.setError(error);

                        verifySdk.getWbFaceVerifyResultListener().onFinish(result);
                    }

                    if (retryDialog != null) {
                        retryDialog.dismiss();
                        retryDialog = null;
                    }

                    if (getActivity() != null) {
                        getActivity().finish();
                    }

                    // Returning true consumes the back key, so the activity's own back handling
                    // does not run as well.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns the H.264 path set when the camera opened with MediaCodec enabled, or null.
     */
    public final String getVideoPath() {
        return videoPath;
    }

    /**
     * Static, so it holds the SDK, the dialog, the activity and the status passed in, not a
     * reference to the fragment.
     */
    public static class HomeKeyListener implements HomeKeyWatcher.OnHomeKeyListener {


        public WbCloudFaceVerifySdk sdk;
        public TipDialog dialog;
        public Activity activity;
        public FaceVerifyStatus statusHolder;

        public HomeKeyListener(WbCloudFaceVerifySdk sdk, TipDialog dialog,
                               Activity activity, FaceVerifyStatus verifyStatus) {
            this.sdk = sdk;
            this.dialog = dialog;
            this.activity = activity;
            this.statusHolder = verifyStatus;
        }

        /**
         * Pressing home ends the check as a user cancel with 41000. It sets FINISHED before
         * notifying and finishes the activity it was given.
         */
        @Override
        public void onHomePressed() {

            WLogger.d("FaceRecordFragment", "onHomePressed");
            EventReporter.trackEvent(activity.getApplicationContext(), "active_facepage_exit_self", "点击home键", null);

            //点击Home进入后台，页面状态转为FINISH，其它方法不执行
            statusHolder.setCurrentStep(FaceVerifyStatus.Mode.FINISHED);
            //告诉OnActivity 这次识别失败了
            sdk.setIsFinishedVerify(true);
            if (sdk.getWbFaceVerifyResultListener() != null) {

                WbFaceVerifyResult result = new WbFaceVerifyResult();
                result.setIsSuccess(false);
                result.setOrderNo(sdk.getOrderNo());
                result.setSign(null);
                WbFaceError error = new WbFaceError();
                error.setDomain("WBFaceErrorDomainNativeProcess");
                error.setCode("41000");
                error.setDesc("用户取消");
                error.setReason("手机home键：用户验证中取消");
                result.setError(error);

                sdk.getWbFaceVerifyResultListener().onFinish(result);
            }

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            activity.finish();

        }

        @Override
        public void onHomeLongPressed() {

            WLogger.e("FaceRecordFragment", "onHomeLongPressed");
        }
    }

    /**
     * Static listener that plays the id captured when playVoice loaded the sound, not the sampleId
     * of the callback.
     */
    public static final class PlayVoiceListener implements SoundPool.OnLoadCompleteListener {
        public int soundId;

        public PlayVoiceListener(int id) {
            soundId = id;
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            WLogger.d("FaceRecordFragment", "PlayVoice BEGIN");
            // Plays at full left and right volume, priority 1, no loop (0) and normal rate (1).
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Called when the face is lost or the camera is switched. It cancels action and recording
     * timers, stops recording without keeping it, and deletes the old video file so a partial
     * video is not uploaded.
     */
    public final void resetOnNoFace() {
        // 检测到无人脸，重置计数
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        if (shakeHeadTimer != null) {
            shakeHeadTimer.cancel();
            shakeHeadTimer = null;
        }
        if (openMouthTimer != null) {
            openMouthTimer.cancel();
            openMouthTimer = null;
        }

        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        // The action timers are already null by now, so what this call still does is stop and
        // release the voice pool.
        cancelTimers();

        if (FaceVerifyConfig.getInstance().useMediaCodec()) {
            WeMediaManager.getInstance().stop(false);
            WLogger.i("FaceRecordFragment", "=================no face end record======================");

            String path = getVideoPath();
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {

                    WLogger.d("FaceRecordFragment", "old video exist!");
                    if (!file.delete()) {
                        WLogger.e("FaceRecordFragment", "old video  detele failed!");
                    } else {
                        WLogger.d("FaceRecordFragment", "old video detele!");
                    }
                }
            }
        }
    }

    /**
     * Below API 19 (12 to 18) it sets the decor view's system UI visibility to View.GONE. From API
     * 19 it hides the navigation and status bars in sticky immersive mode, so a swipe shows them
     * only for a moment.
     */
    public void hideSystemUi() {//隐藏虚拟按键

        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getActivity().getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = this.getActivity().getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  //隐藏导航栏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Posted to the UI thread because it is called from the camera-open callback, whose thread it
     * logs.
     */
    public void setPreviewSize() {
        WLogger.e("FaceRecordFragment", "FaceLiveFragmentNew  setPreviewSize" + Thread.currentThread().getName());
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewLayout.setPreviewSize(previewWidth, previewHeight);
            }
        });
    }


    /**
     * Inner holder for one camera status code and message. reset returns it to code 0 and a null
     * message.
     */
    public class FaceResultHolder {
        public int code = 0;
        public String message = null;

        public void reset() {
            code = 0;
            message = null;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String msg) {
            message = msg;
        }

        public int getCode() {
            return this.code;
        }

        public String getMessage() {
            return message;
        }

    }

    /**
     * Returns 0 until the camera-open callback sets the preview width.
     */
    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Order matters: views first, because initCamera needs cameraView; then the detector, because
     * the camera listener and frame callback use it; then the camera; and last the helper, which
     * needs the built weCamera.
     */
    public final void setupCamera() {
        initViews();
        initFaceDetector();
        initCamera(CameraFacing.FRONT);
        faceCameraHelper = new f.x.b.b.f_2(CameraFacing.FRONT, weCamera);
    }

}
