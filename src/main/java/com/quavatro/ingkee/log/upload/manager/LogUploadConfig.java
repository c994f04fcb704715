/*
 * Supplies a log upload component with its context, business name, and token, status-query and
 * result-update URLs.
 */
package com.quavatro.ingkee.log.upload.manager;

import android.content.Context;

public interface LogUploadConfig {
    String getBizName();

    Context getContext();

    String getResultUpdateUrl();

    String getStatusQueryUrl();

    String getTokenUrl();

    @Deprecated
    String getUid();
}
