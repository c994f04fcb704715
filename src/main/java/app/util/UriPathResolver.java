/*
 * Turns an Android content or file Uri into a filesystem path string. On API 19 and above,
 * document URIs are resolved by provider: media documents by an image-row ID query, and downloads
 * documents by appending the numeric document id. Other content URIs are queried directly and file
 * URIs are read directly. Below 19, every Uri goes straight to the data-column query. Any Uri that
 * cannot be resolved gives null. isImageFile separately checks whether a path decodes as an image.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

public class UriPathResolver {

    public static String getPath(final Context context, final Uri uri) {
        // DocumentsContract exists only from API 19, which is why getDocumentPath can carry the
        // NewApi lint suppression.
        if (Build.VERSION.SDK_INT >= 19) {
            return getDocumentPath(context, uri);
        }
        return getLegacyPath(context, uri);
    }

    @SuppressLint("NewApi")
    public static String getDocumentPath(final Context context, final Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            // A media document is always looked up in the external Images table.
            if (isMediaDocument(uri)) {
                final Uri contentUri;
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String selection = MediaStore.Images.Media._ID + "=?";
                // Media document ids have the form type:id. For image:42 the split gives [image,
                // 42], and 42 is used as the row ID. An id without a colon throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                final String[] selectionArgs = new String[]{
                        docId.split(":")[1]
                };
                return queryDataPath(context, contentUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // Long.valueOf throws on a non-numeric download id. The exception is printed and
                // the method falls through to return null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return queryDataPath(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A content URI that is not a document URI is queried directly for its data column.
            return queryDataPath(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            // A file URI already carries the path, so no query is needed.
            return uri.getPath();
        }
        // Reached by document URIs from other providers, by other schemes, and by failed download
        // lookups.
        return null;
    }

    public static String getLegacyPath(final Context context, final Uri uri) {
        return queryDataPath(context, uri, null, null);
    }

    /**
     * Queries only the data column and returns the first row's value. It returns null when the
     * cursor is null or empty or the query throws. The cursor is closed on every path.
     */
    public static String queryDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {column};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // If the provider leaves this column out, the thrown IllegalArgumentException is
                // caught below and null is returned.
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            // query failures fall through to null
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Decodes only the header, so no pixel memory is allocated. Returns true only when a MIME type
     * starting with image and a positive width and height were read. A missing or undecodable file
     * leaves these unset and gives false.
     */
    public static boolean isImageFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return !TextUtils.isEmpty(options.outMimeType) && options.outMimeType.startsWith("image")
                && options.outWidth > 0 && options.outHeight > 0;
    }
}
