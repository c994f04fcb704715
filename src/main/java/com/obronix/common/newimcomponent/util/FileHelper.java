/*
 * Turns a Uri returned by the system file chooser into a filesystem path string, and tests whether
 * a path decodes as an image. getRealPathFromUri picks a branch by SDK level. From API 19 on,
 * document Uris are split by provider authority: media ids are looked up in the images table,
 * download ids are appended to a public downloads Uri, and external storage ids are joined to the
 * storage root. Every content lookup goes through getDataColumn, which returns the DATA value of
 * the first row or null.
 */
package com.obronix.common.newimcomponent.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class FileHelper {
    /**
     * 获取系统选择文件的真实路径uri
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // DocumentsContract exists only from API 19, so older devices only get the direct content
        // query.
        if (sdkVersion >= 19) { // api >= 19
            return getRealPathFromUriAboveApi19(context, uri);
        } else { // api < 19
            return getRealPathFromUriBelowAPI19(context, uri);
        }
    }

    /**
     * 适配api19以下(不包括api19),根据uri获取图片的绝对路径
     *
     * @param context 上下文对象
     * @param uri 图片的Uri
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    private static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        // No selection is passed, because the Uri itself names the row.
        return getDataColumn(context, uri, null, null);
    }

    /**
     * 适配api19及以上,根据uri获取图片的绝对路径
     *
     * @param context 上下文对象
     * @param uri 图片的Uri
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    @SuppressLint("NewApi")
    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的 uri, 则通过document id来进行处理
            String documentId = DocumentsContract.getDocumentId(uri);
            // A media document id has the form "type:id". Only the part after the colon is used,
            // and it is always looked up in the images table whatever the type prefix says.
            if (isMediaDocument(uri)) { // MediaProvider
                // 使用':'分割
                String id = documentId.split(":")[1];

                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {id};
                filePath = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                try {
                    // Long.valueOf throws for a non-numeric id. The exception is printed and
                    // filePath stays null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    filePath = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (isExternalStorageDocument(uri)) { // ExternalStorageProvider
                // The limit of 2 keeps later colons in the path, so "primary:DCIM/a:b.jpg" yields
                // "DCIM/a:b.jpg". The volume prefix is not checked, and an id with no colon falls
                // through to null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
                if (split.length == 2) {
                    String relativePath = split[1];
                    String externalDocumentPath = Environment.getExternalStorageDirectory() + File.separator + relativePath;
                    return externalDocumentPath;
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) { // MediaStore (and general)
            // A plain content Uri that is not a document Uri is queried directly for its DATA
            // column.
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) { // File
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * @param context 上下文对象
     * @param selection        条件字句, 例如name = ? and password = ?
     * @param selectionArgs    占位符的实参
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {

        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // A null cursor or an empty result gives null, and only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(projection[0]);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return of the
            // string.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isImageFile(String filePath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read and no pixels are allocated. Only
        // outMimeType, outWidth and outHeight are filled in.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // A missing or unreadable file leaves outMimeType empty or the sizes not positive, so the
        // method returns false.
        return !TextUtils.isEmpty(options.outMimeType)&&options.outMimeType.startsWith("image") && options.outWidth > 0 && options.outHeight > 0;
    }
}
