/*
 * Controls a camera torch in two ways: through a Camera's parameters, switching between torch and
 * off flash modes, and through a hardware service reached by reflection. The static block looks up
 * the service and its setFlashlightEnabled method once, when the class loads. setFlashlight then
 * invokes that cached method and does nothing if the lookup failed. The helper methods turn every
 * reflection failure into null, so each lookup step can stop early.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import android.hardware.Camera;
import android.os.IBinder;
import android.util.Log;

import com.quavatro.ingkee.base.utils.GlobalContext;

import java.lang.reflect.Method;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess", "ConstantConditions"})
public class FlashlightManager {

    public static String TAG = FlashlightManager.class.getSimpleName();
    // Null when any step of the service lookup fails; setFlashlight checks this before invoking.
    public static final Object iHardwareService;
    public static final Method setFlashEnabledMethod;

    static {
        iHardwareService = getHardwareService();
        setFlashEnabledMethod = getSetFlashEnabledMethod(iHardwareService);
        if (iHardwareService == null) {
            if (DebugUtil.isDebuggable(GlobalContext.getAppContext())) {
                Log.d(TAG, "This device does not support control of a flashlight");
            }
        } else {
            if (DebugUtil.isDebuggable(GlobalContext.getAppContext())) {
                Log.d(TAG, "This device does supports control of a flashlight");
            }
        }
    }

    public static boolean isLampOn(Camera mCamera) {
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters parameters = null;
        // An exception from getParameters is swallowed and treated as the lamp being off.
        try {
            parameters = mCamera.getParameters();
        } catch (Exception e) {
        }
        if (parameters == null) {
            return false;

        } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
            return true;
        }
        return false;
    }

    public static void turnLightOn(Camera mCamera) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters == null) {
            return;
        }
        // A null list of supported modes is taken to mean the camera has no flash, so nothing is
        // changed.
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Check if camera flash exists
        if (flashModes == null) {
            return;
        }
        String flashMode = parameters.getFlashMode();
        if (DebugUtil.isDebuggable(GlobalContext.getAppContext())) {
            Log.d("Flash mode: ", flashMode);
        }
        // Parameters are written back only when the mode actually changes and torch is supported;
        // otherwise the call does nothing and raises no error.
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            // Turn on the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
            }
        }
    }

    public static void turnLightOff(Camera mCamera) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        String flashMode = parameters.getFlashMode();
        // Check if camera flash exists
        if (flashModes == null) {
            return;
        }
        if (DebugUtil.isDebuggable(GlobalContext.getAppContext())) {
            Log.d("Flash mode: ", flashMode);
        }
        // Switches to off only when the mode is not already off. If the camera lacks an off mode,
        // the flash is left as it is and, in debug builds, a message is logged.
        if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            // Turn off the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
            } else {
                if (DebugUtil.isDebuggable(GlobalContext.getAppContext())) {
                    Log.d(TAG, "FLASH_MODE_OFF not supported");
                }
            }
        }
    }

    // Toggles based on isLampOn, so any mode other than torch, including unreadable parameters,
    // leads to turnLightOn.
    public static void switchLight(Camera mCamera) {
        if (isLampOn(mCamera)) {
            turnLightOff(mCamera);
        } else {
            turnLightOn(mCamera);
        }
    }

    // Follows a chain of hidden APIs. ServiceManager.getService("hardware") yields a binder, and
    // IHardwareService.Stub.asInterface turns it into a proxy. A missing class, method or service
    // at any step returns null.
    public static Object getHardwareService() {
        Class<?> serviceManagerClass = maybeForName("android.os.ServiceManager");
        if (serviceManagerClass == null) {
            return null;
        }
        Method getServiceMethod = maybeGetMethod(serviceManagerClass, "getService", String.class);
        if (getServiceMethod == null) {
            return null;
        }
        Object hardwareService = invoke(getServiceMethod, null, "hardware");
        if (hardwareService == null) {
            return null;
        }
        Class<?> iHardwareServiceStubClass = maybeForName("android.os.IHardwareService$Stub");
        if (iHardwareServiceStubClass == null) {
            return null;
        }
        Method asInterfaceMethod = maybeGetMethod(iHardwareServiceStubClass, "asInterface", IBinder.class);
        if (asInterfaceMethod == null) {
            return null;
        }
        return invoke(asInterfaceMethod, null, hardwareService);
    }

    public static Method getSetFlashEnabledMethod(Object iHardwareService) {
        if (iHardwareService == null) {
            return null;
        }
        Class<?> proxyClass = iHardwareService.getClass();
        // getMethod finds only public methods, searched on the proxy's runtime class.
        return maybeGetMethod(proxyClass, "setFlashlightEnabled", boolean.class);
    }

    public static void setFlashlight(boolean active) {
        if (iHardwareService != null) {
            invoke(setFlashEnabledMethod, iHardwareService, active);
        }
    }

    /**
     * @param active True to have flashlight turned on.
     */
    public static void switchFlashlight(boolean active) {
        setFlashlight(active);
    }

    public static Class<?> maybeForName(String name) {
        try {
            // ClassNotFoundException is the expected case where the class is absent and is not
            // printed. Other exceptions are printed, and both cases give null.
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            // OK
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // possible SecurityException, need to catch Exception
            return null;
        }
    }

    public static Method maybeGetMethod(Class<?> clazz, String name, Class<?>... argClasses) {
        try {
            return clazz.getMethod(name, argClasses);
        } catch (Exception nsme) {
            nsme.printStackTrace();
            return null;
        }
    }

    public static Object invoke(Method method, Object instance, Object... args) {
        try {
            // A null instance calls a static method. Exceptions, including
            // InvocationTargetException from the target, are printed and give null, so a null
            // result cannot distinguish a failure from a null return.
            return method.invoke(instance, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
