/*
 * Uploads a voice file with an HTTP PUT and returns an Rx observable of the parsed
 * VoiceUploadRspEntity. The two-argument uploadVoice looks up the media upload URL first. When no
 * such URL is configured, it falls back to the one-argument form, which targets the IM image
 * upload endpoint instead. Each private request class binds its endpoint through the urlKey of its
 * Request annotation.
 */
package com.obronix.common.newimcomponent.net;

import android.text.TextUtils;

import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.obronix.common.newimcomponent.net.model.VoiceUploadRspEntity;
import com.obronix.nvwahttp.base.request.FileRequestEntity;
import com.obronix.nvwahttp.base.request.Request;
import com.obronix.nvwahttp.rx.RxNvwaHttp;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class VoiceUploadHelper {

    @Deprecated
    public static Observable<RxNetResponse<VoiceUploadRspEntity>> uploadVoice(File file) {
        RqImageParams rqImageParams = new RqImageParams(file);
        return RxNvwaHttp.put(rqImageParams, VoiceUploadRspEntity.class, null);
    }

    /**
     * An empty or null URL from ServiceInfoManager routes the file to the image endpoint, and the
     * suffix is dropped on that path.
     */
    public static Observable<RxNetResponse<VoiceUploadRspEntity>> uploadVoice(File file, String sufix) {
        String up = ServiceInfoManager.getInstance().getUrl(HttpUrlConfig.MEDIA_UPLOAD);
        if (TextUtils.isEmpty(up)) {
            return uploadVoice(file);
        }
        RqMediaParams rqMediaParams = RqMediaParams.create(file, sufix);
        return RxNvwaHttp.put(rqMediaParams, VoiceUploadRspEntity.class, null);
    }

    @Request(urlKey = HttpUrlConfig.IMAGE_UPLOAD_IM)
    private static class RqImageParams extends FileRequestEntity {
        public RqImageParams(File file) {
            super(file);
        }
    }

    @Request(urlKey = HttpUrlConfig.MEDIA_UPLOAD)
    private static class RqMediaParams extends FileRequestEntity {
        private RqMediaParams(File file, Map<String, String> extraParams) {
            super(file, extraParams);
        }

        /**
         * Only a non-empty suffix adds a sufix entry to the extra parameters; otherwise
         * extraParams is passed as null.
         */
        public static RqMediaParams create(File f, String sufix) {
            if (TextUtils.isEmpty(sufix)) {
                return new RqMediaParams(f, null);
            } else {
                Map<String, String> extra = new HashMap<>();
                extra.put("sufix", sufix);
                return new RqMediaParams(f, extra);
            }
        }
    }

}
