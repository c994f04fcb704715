/*
 * Wraps a seismic ShakeDetector so that each detected shake calls the registered listener and then
 * vibrates the device for 300 ms. Callers pair onResume, which starts detection with the sensor
 * service, with onPause, which stops it. The listener field is read on every shake, so it may be
 * set or replaced at any time.
 */
package com.quavatro.ingkee.log.upload.shake;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.squareup.seismic.ShakeDetector;

public class IKShakeShake {
    public SensorManager mSensorManager = null;
    public OnShakeListener mOnShakeListener = null;
    public final Vibrator mVibrator;

    public ShakeDetector mDetector;

    public IKShakeShake(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mDetector = new ShakeDetector(new ShakeDetector.Listener() {
            @Override
            public void hearShake() {
                if (null != mOnShakeListener) {
                    mOnShakeListener.onShake();
                }

                // Vibration happens even when no listener is set.
                if (null != mVibrator) {
                    mVibrator.vibrate(300L);
                }
            }
        });
    }

    public void onPause() {
        mDetector.stop();
    }

    public void onResume() {
        // Detection is not started when the sensor service is unavailable.
        if (mSensorManager != null) {
            mDetector.start(mSensorManager);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.mOnShakeListener = listener;
    }

    public interface OnShakeListener {
        public void onShake();
    }
}
