package com.quavatro.ingkee.base.utils.io;

import android.database.Cursor;

public class CursorUtils {
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
