/*
 * Supplies the uid, business name and token URL that FileUploader reads.
 */
package com.quavatro.ingkee.file.upload.manager;

import android.content.Context;

public interface UploadConfig {
    String getUid();
    String getBizName();
    Context getContext();
    String getTokenUrl();
}
