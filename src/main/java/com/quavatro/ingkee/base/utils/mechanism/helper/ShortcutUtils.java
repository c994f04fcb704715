/*
 * Adds a launcher shortcut for an activity class by broadcasting the launcher's install-shortcut
 * intent. It first queries the launcher's favorites content provider and sends the broadcast only
 * if no entry has the same title. The lookup returns false on a null context, a null cursor or any
 * exception, so in those cases createShortcut still sends the broadcast.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.quavatro.ingkee.base.utils.io.CursorUtils;

@SuppressWarnings("unused")
public class ShortcutUtils {

    public static void createShortcut(Context context, Class<?> cls, String shortcutName, int iconRes) {

        if (!isShortcutInstalled(context, shortcutName)) {

            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            Intent shortcutIntent = new Intent(context, cls);

            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
                    context, iconRes);

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            // Asks the launcher not to create a second copy when a shortcut with this name already
            // exists.
            shortcut.putExtra("duplicate", false);

            context.sendBroadcast(shortcut);
        }
    }

    public static boolean isShortcutInstalled(Context context, String shortcutName) {

        boolean flag = false;
        if (context == null) return flag;

        try {
            // SDK level 8 and above uses the launcher2 settings authority; older levels use the
            // original launcher authority.
            String AUTHORITY = Build.VERSION.SDK_INT >= 8 ? "com.android.launcher2.settings" : "com.android.launcher.settings";
            Uri CONTENT_URL = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
            // 获取相关版本的 uri
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(CONTENT_URL, new String[]{"title", "iconResource"},
                    "title=?", new String[]{shortcutName}, null);
            if (cursor != null) {
                try {
                    // Any row matching the title counts as installed; the icon is not compared.
                    if (cursor.getCount() > 0) {
                        flag = true;
                    }
                } finally {
                    CursorUtils.closeQuietly(cursor);
                }
            }

        } catch (Exception e) {
            // Any query failure, such as a SecurityException, is printed and leaves the result
            // false.
            e.printStackTrace();
        }
        return flag;
    }
}
