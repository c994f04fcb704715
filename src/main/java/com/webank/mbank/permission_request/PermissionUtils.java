package com.webank.mbank.permission_request;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

/**
 * This class contains all logics of the permission request library.
 */
public class PermissionUtils {

    //permission request code
    public int requestCode;

    //permission to request
    public String[] permissions;

    //request permission callback
    public PermissionCallback callback;

    /**
     * Last states read by checkPermissionStates. The interrupted-result path and the
     * settings-dialog cancel path report these instead of fresh results.
     */
    public int[] grantResults;

    public PermissionTips tips = new PermissionTips();

    /**
     * if all permissions is granted
     */
    public boolean allGranted(int... grantResults) {
        // A null or empty result counts as not granted, so an interrupted request never reaches
        // onGranted through this check.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public PermissionTips getTips() {
        return tips;
    }

    /**
     * Exact string match against the manifest constant; the other special-permission checks below
     * work the same way.
     */
    public final boolean isInstallPermission(String permission) {
        return Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission);
    }

    public final boolean isWriteSettingsPermission(String permission) {
        return Manifest.permission.WRITE_SETTINGS.equals(permission);
    }

    public final boolean isOverlayPermission(String permission) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission);
    }

    /**
     * Whether the app can request package installs(未知来源应用).
     *
     * @param activity the activity to get package manager
     * @return true if installs can be requested, always true below api26
     */
    public final boolean canRequestInstallPackages(Activity activity) {
        // canRequestPackageInstalls exists from API 26. Below that there is no per-app toggle, so
        // the answer is always true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return activity.getPackageManager().canRequestPackageInstalls();
        } else {
            return true;
        }
    }

    /**
     * api23+
     * Checks if the app is granted the permission WRITE_SETTINGS in app settings.
     *
     * @param context  the activity to get the application context
     * @return if the app has the permission WRITE_SETTINGS, return true, else return false.
     */
    public final boolean hasWriteSettings(Activity context) {
        // Settings.System.canWrite is API 23+. checkPermissionStates returns before reaching this
        // below M.
        return Settings.System.canWrite(context.getApplicationContext());
    }

    /**
     * api23+
     * Checks if the app is granted the permission SYSTEM_ALERT_WINDOW in app settings.
     *
     * @param activity the activity to get the application context
     * @return if the app has the permission SYSTEM_ALERT_WINDOW, return true, else return false
     */
    public final boolean hasOverlayPermission(Activity activity) {
        return Settings.canDrawOverlays(activity.getApplicationContext());
    }

    /**
     * compute  permissions with user denied and no tip flag
     */
    public final boolean[] computeNoTipFlags(Activity activity,   String[] permissions, int[] grantResults) {
        // An empty list is rejected because there would be no flags to evaluate.
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("permission list is empty");
        }

        // flags[i] matches permissions[i]. grantResults, when not null, must be at least as long
        // as permissions or indexing fails.
        boolean[] flags = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // After a denial, no rationale means the user chose not to be asked again. A null
            // grantResults treats every permission without a rationale as blocked.
            if (!activity.shouldShowRequestPermissionRationale(permissions[i])
                    && (grantResults == null || grantResults[i] == PackageManager.PERMISSION_DENIED)) {
                Log.d(PermissionUtils.class.getSimpleName(), "this permission is set no tip again:" + permissions[i]);
                flags[i] = true;
            } else {
                flags[i] = false;
            }
        }

        return flags;
    }

    /**
     * @param noTipFlags flags to indicate if the permission has pop up tip again
     * @return -2 means only some permissions are set no tip again;-1 means all permissions are set no tip again;otherwise return 0
     */
    public final int evaluateNoTipFlags(boolean[] noTipFlags) {
        // For example, {true,false} gives -2, {true,true} gives -1, and {false,false} or an empty
        // array gives 0.
        boolean hasIgnored = false;
        boolean hasSetNoTip = false;
        for (int i = 0; i < noTipFlags.length; i++) {
            //if has no tip again
            if (noTipFlags[i]) {
                hasSetNoTip = true;
            } else {
                hasIgnored = true;
            }
        }

        if (hasIgnored && hasSetNoTip) {
            return -2;
        }

        return hasSetNoTip ? -1 : 0;
    }

    /**
     * api23+
     * request special permission(悬浮窗,写系统设置,安装权限)
     */
    public boolean handleSpecialPermission(Activity activity, String permission) {
        // Returns false when a settings screen was launched; the outcome then arrives in
        // onActivityResult under the same requestCode. Returns true when the permission is already
        // held.
        if (isWriteSettingsPermission(permission)) {
            if (!hasWriteSettings(activity)) {
                Intent writeSettingIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: URI opens the settings page for this app only. The overlay intent
                // below carries no data.
                writeSettingIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(writeSettingIntent, requestCode);
                return false;
            }
        } else if (isOverlayPermission(permission)) {
            if (!hasOverlayPermission(activity)) {
                Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                activity.startActivityForResult(overlayIntent, requestCode);
                return false;
            }
        } else if (isInstallPermission(permission)) {
            // Below API 26 no screen is opened and the result is true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!canRequestInstallPackages(activity)) {
                    Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                    activity.startActivityForResult(intent, requestCode);
                    return false;
                }
            }
        } else {
            // Only the three special permissions are handled here; anything else is rejected.
            throw new IllegalArgumentException("unsupported special permission.");
        }

        return true;
    }

    public final boolean isSingleSpecialPermission(String[] permissions) {
        // A special permission is only valid alone; validateRequest rejects it inside a longer
        // list.
        return permissions.length == 1 && isSpecialPermission(permissions[0]);
    }

    /**
     * api23+
     * Check whether a permission request is a special permission(including overlay window,write system settings,install packages)
     */
    public boolean isSpecialPermission(String permission) {
        return isOverlayPermission(permission) || isWriteSettingsPermission(permission) || isInstallPermission(permission);
    }

    /**
     * api23+
     * validate the condition of permission request
     */
    public final void validateRequest(Activity activity, PermissionCallback callback,  String[] permissions) {
        if (activity == null) {
            throw new IllegalArgumentException("ctx cannot be null");
        }

        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("you must apply one permission at least");
        }

        // A single special permission is allowed. With two or more entries, any special one
        // throws.
        if (permissions.length > 1) {
            for (String per : permissions) {
                if (isSpecialPermission(per)) {
                    throw new IllegalArgumentException("特殊权限只能单独申请(如悬浮窗,修改系统设置等)");
                }
            }
        }
    }

    public final boolean isGranted(String[] permissions, int[] grantResults) {
        // Only grantResults decide the outcome. An empty array counts as granted, unlike
        // allGranted, which returns false for it.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * check permission status
     */
    public int[] checkPermissionStates(Activity activity, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("请至少申请一个权限");
        }

        int[] grantResult = new int[permissions.length];

        //api23 以下默认授权
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            for (int i = 0; i < grantResult.length; i++) {
                grantResult[i] = PackageManager.PERMISSION_GRANTED;
            }

            return grantResult;
        }

        // i keeps grantResult[i] aligned with permissions[i].
        int i = 0;
        for (String permission : permissions) {
            if (isWriteSettingsPermission(permission)) {
                grantResult[i] = hasWriteSettings(activity) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            } else if (isOverlayPermission(permission)) {
                grantResult[i] = hasOverlayPermission(activity) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            } else if (isInstallPermission(permission)) {
                grantResult[i] = canRequestInstallPackages(activity) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            } else {
                grantResult[i] = queryPermissionStatus(activity, permission);
            }

            i++;
        }

        return grantResult;
    }

    /**
     * @return PackageManager#PERMISSION_GRANTED(0) or PackageManager#PERMISSION_DENIED(-1)
     */
    public final int queryPermissionStatus(Activity activity, String per) {
        // This checks the permission for this app's own process and uid.
        return activity.checkPermission(per, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * check if need request permission
     */
    public final void checkGranted(Activity activity, PermissionCallback callback) {
        // Stored so later callbacks can report the state as it was before the request.
        grantResults = checkPermissionStates(activity, permissions);
        if (isGranted(permissions, grantResults)) {
            callback.onGranted(permissions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dispatchResult(activity, permissions, grantResults);
        }
    }

    /**
     * dispatch permission request result
     */
    public final void dispatchResult(Activity activity, String[] permissions, int[] grantResults) {
        // Special permissions cannot be granted through requestPermissions and need their own
        // settings screens.
        if (isSingleSpecialPermission(permissions)) {
            handleSpecialPermission(activity, permissions[0]);
        } else {
            showRationaleOrRequest(activity, permissions, grantResults);
        }
    }

    /**
     * @param activity the activity to call the system open application detail config setting
     */
    public void openAppSettings(Activity activity, int requestCode) {
        Uri packageURI = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * handle the result of the settings page opened for a special permission
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Both openAppSettings and the special-permission screens use this request's code, so a
        // return from the app details page also lands here and rechecks every permission.
        if (this.requestCode == requestCode) {
            // Ordinary permissions may have been changed on the app details page, so all states
            // are read again.
            if (!isSingleSpecialPermission(permissions)) {
                grantResults = checkPermissionStates(activity, permissions);
                if (isGranted(permissions, grantResults)) {
                    callback.onGranted(permissions);
                } else {
                    reportResult(activity, permissions, grantResults);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissions.length == 0) {
                    Log.e(PermissionUtils.class.getSimpleName(), "permissions.length is illegal");
                    return;
                }

                String permission = permissions[0];
                if (isWriteSettingsPermission(permission)) {
                    grantResults = checkPermissionStates(activity, permissions);
                    if (hasWriteSettings(activity)) {
                        callback.onGranted(permissions);
                    } else {
                        reportResult(activity, permissions, grantResults);
                    }
                    return;
                }

                if (isOverlayPermission(permission)) {
                    grantResults = checkPermissionStates(activity, permissions);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (hasOverlayPermission(activity)) {
                            callback.onGranted(permissions);
                        } else {
                            reportResult(activity, permissions, grantResults);
                        }
                    }
                    return;
                }

                if (isInstallPermission(permission)) {
                    grantResults = checkPermissionStates(activity, permissions);
                    if (canRequestInstallPackages(activity)) {
                        callback.onGranted(permissions);
                    } else {
                        reportResult(activity, permissions, grantResults);
                    }
                    return;
                }

                Log.w(PermissionUtils.class.getSimpleName(), "unknown permission request:" + permission);
            }
        }
    }

    /**
     * report permission request result
     */
    public final void reportResult(Activity activity, String[] permissions, int[] grantResults) {
        // The callback's allGranted decides. False leads to onGranted; true ends the flow with no
        // further call.
        if (!callback.allGranted(permissions, grantResults)) {
            callback.onGranted(permissions);
        }
    }

    /**
     * api23+
     * Show permission tip if needed, otherwise request the permissions
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void showRationaleOrRequest(Activity activity, String[] permissions, int[] grantResults) {
        // One permission needing a rationale is enough to show the tip for the whole request.
        if (shouldShowRationale(activity, permissions)) {
            Log.d(PermissionUtils.class.getSimpleName(), "need show permission tip");
            // A final local so the anonymous callbacks can capture the activity.
            final Activity activity1 = activity;
            // When onRationale returns true, the caller shows its own UI and must drive the
            // RationaleCallback. False falls back to the built-in dialog.
            if (callback.onRationale(permissions, grantResults, new RationaleCallback() {
                @Override
                public void onRetry() {
                    Log.i(PermissionUtils.class.getSimpleName(), "cancel: 用户不同意去授权");
                    reportResult(activity1, permissions, grantResults);
                }

                @Override
                public void onOpenSettings() {
                    Log.i(PermissionUtils.class.getSimpleName(), "proceed:用户同意去授权");
                    // Despite its name, onOpenSettings here asks the system again rather than
                    // opening settings.
                    invokeRequestPermissions(activity1, requestCode, permissions);
                }
            })) {
                return;
            }

            /* show permission tip */
            new AlertDialog.Builder(activity)
                    .setTitle(getTips().title)
                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            invokeRequestPermissions(activity1, requestCode, permissions);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(PermissionUtils.class.getSimpleName(), "cancel: 用户不同意去授权");
                            // Cancel and dismiss behave like the negative button, so every path
                            // ends in a report.
                            reportResult(activity1, permissions, grantResults);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.i(PermissionUtils.class.getSimpleName(), "cancel: 用户不同意去授权");
                            reportResult(activity1, permissions, grantResults);
                        }
                    })
                    .create()
                    .show();


        } else {
            Log.d(PermissionUtils.class.getSimpleName(), "don't need show permission tip");
            invokeRequestPermissions(activity, requestCode, permissions);
        }
    }

    /**
     * api23+
     */
    public final void invokeRequestPermissions(Activity activity, int requestCode,  String[] permission) {
        // The system delivers the answer to the activity, which must forward it to
        // onRequestPermissionsResult.
        activity.requestPermissions(permission, requestCode);
    }

    /**
     * api23+
     */
    public final boolean shouldShowRationale(Activity activity,  String[] permissions) {
        // Null or empty means no rationale is needed.
        if (permissions == null || permissions.length == 0) {
            return false;
        }

        for (int i = 0; i < permissions.length; i++) {
            if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * user interaction of permission tip(just in android 23 or higher version)
     */
    public interface RationaleCallback {
        /**
         * called when user cancel
         */
        void onRetry();

        /**
         * called when user agree to grant permission
         */
        void onOpenSettings();
    }

    /**
     * api23+
     * must call this method fro onRequestPermissionsResult callback
     */
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(PermissionUtils.class.getSimpleName(), "onRequestPermissionsResult:" + TextUtils.join(",", permissions)
                + ",result=" + TextUtils.join(",", Arrays.asList(grantResults)));

        // Results for other request codes belong to someone else and are ignored.
        final int originRequestCode = this.requestCode;
        if (requestCode != originRequestCode) {
            return;
        }

        // An empty result arrives when the request was interrupted. The stored state from the last
        // check is reported instead.
        if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
            Log.w(PermissionUtils.class.getSimpleName(), "permission request was interrupted, treat as cancelled");
            reportResult(activity, this.permissions, this.grantResults);
            return;
        }

        // Nothing to ask again, so success is reported directly.
        if (allGranted(grantResults)) {
            Log.d(PermissionUtils.class.getSimpleName(), "all permission granted:" + TextUtils.join(",", permissions));
            callback.onGranted(permissions);
            return;
        }

        // Flags follow the order of the returned permissions, which may differ from
        // this.permissions.
        boolean[] noTipFlags = computeNoTipFlags(activity, permissions, grantResults);
        int noTipTag = evaluateNoTipFlags(noTipFlags);
        Log.d(PermissionUtils.class.getSimpleName(), "user tell no tip again");
        //no tip pop up again
        final Activity activity1 = activity;
        // -1 or -2 means at least one permission is blocked from asking again and can now only be
        // granted in the app settings.
        if (noTipTag < 0) {//some permissions is set no tip again
            // A true return means the caller handles the UI itself and must drive the
            // RationaleCallback.
            if (callback.onDenied(permissions, grantResults, new RationaleCallback() {
                @Override
                public void onRetry() {
                    reportResult(activity1, permissions, grantResults);
                }

                @Override
                public void onOpenSettings() {
                    // The return from the settings page is handled by onActivityResult under this
                    // same requestCode.
                    openAppSettings(activity1, requestCode);
                }
            })) {
                return;
            }

            /* show permission tip  */
            new AlertDialog.Builder(activity)
                    .setTitle(getTips().message)
                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings(activity1, requestCode);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(PermissionUtils.class.getSimpleName(), "cancel: 用户不同意去授权");
                            // Reports the stored field, which holds the states from before the
                            // request, not the results just delivered.
                            reportResult(activity1, permissions, PermissionUtils.this.grantResults);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.i(PermissionUtils.class.getSimpleName(), "cancel: 用户不同意去授权");
                            reportResult(activity1, permissions, PermissionUtils.this.grantResults);
                        }
                    })
                    .create()
                    .show();
        } else {//simple permission request act
            reportResult(activity, permissions, grantResults);
        }
    }

    /**
     * api23+
     *
     * @param activity    the activity to request permission
     * @param requestCode the request code to identify this request
     * @param permissions must request special permission(overlay window ,write system settings and so on) individually
     * @param callback    the callback to report result or receive ui call to pop up permission tip
     */
    @SuppressLint("NewApi")
    public void request(final Activity activity, final int requestCode, PermissionCallback callback, String... permissions) {
        Log.d(PermissionUtils.class.getSimpleName(), "请求权限:" + TextUtils.join(",", permissions));
        // Validation runs before any field is set, so a rejected call leaves the previous
        // request's state in place.
        validateRequest(activity, callback, permissions);
        // These fields must be set before checkGranted, because it and all later callbacks read
        // them.
        this.requestCode = requestCode;
        this.callback = callback;
        this.permissions = permissions;
        checkGranted(activity, callback);
    }

    /**
     * Defaults are kept unless a non-blank replacement is given.
     */
    public static class PermissionTips {
        public String title = "您需要申请权限以继续";
        public String message = "需要打开设置页面去申请授权";

        public PermissionTips checkTitle(String title) {
            if (title != null) {
                title.trim().equals("");
            }

            return this;
        }

        public PermissionTips setTitle(String title) {
            // Null, empty or whitespace-only titles are ignored. Returning this allows chained
            // calls.
            if (title != null && !title.trim().equals("")) {
                this.title = title;
            }

            return this;
        }

        public PermissionTips setMessage(String message) {
            // Same rule as setTitle: only a non-blank message replaces the default.
            if (message != null && !message.trim().equals("")) {
                this.message = message;
            }

            return this;
        }
    }

    /**
     * callback of user interaction when permission request
     */
    public interface PermissionCallback {
        /**
         * called when permission request granted
         *
         * @param permissions permission list
         */
        void onGranted(String[] permissions);

        /**
         * called when permission request denied
         *
         * @param permissions permission list
         * @param grantResult grant result
         * @param callback    callback to handle user interaction
         */
        boolean onDenied(String[] permissions, int[] grantResult, RationaleCallback callback);

        /**
         * called to show permission request tips to guide user
         *
         * @param permissions permission list
         * @param grantResult grant result
         * @param callback    callback to handle user interaction
         */
        boolean onRationale(String[] permissions, int[] grantResult, RationaleCallback callback);

        /**
         * @param permissions {@link String} array to determine the permission to apply
         * @param grantResult the grant result for each permission in {@link String} array
         * @return if this method returns false, {@link PermissionCallback#onGranted} will be invoked
         */
        boolean allGranted(String[] permissions, int[] grantResult);
    }
}
