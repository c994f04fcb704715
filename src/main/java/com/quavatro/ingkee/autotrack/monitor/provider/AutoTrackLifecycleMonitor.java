/*
 * Hooks auto-track setup into app start through a content provider. Android calls onCreate for the
 * providers an app declares as its process starts, and this onCreate hands the application context
 * to ActivityHelper.
 */
package com.quavatro.ingkee.autotrack.monitor.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.quavatro.ingkee.autotrack.monitor.utils.ActivityHelper;

public class AutoTrackLifecycleMonitor extends ContentProvider {
    @Override
    public boolean onCreate() {
        ActivityHelper.getInstance().init(getContext().getApplicationContext());
        // Returning true reports that creation succeeded. The data methods below serve nothing and
        // return only null or 0.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
