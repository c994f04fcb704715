/*
 * Fetches a Bitmap for a URL so notification factories can swap download strategies.
 */
package com.wellara.luban.comm.push.notify.downloader;

import android.graphics.Bitmap;

public interface BitmapDownLoader {
    Bitmap downLoad(String url);
}
