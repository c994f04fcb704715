package com.obronix.common.newimcomponent.net;

import com.obronix.common.newimcomponent.net.model.ImageUploadRspEntity;
import com.obronix.nvwahttp.base.request.FileRequestEntity;
import com.obronix.nvwahttp.base.request.Request;
import com.obronix.nvwahttp.rx.RxNvwaHttp;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import java.io.File;

import rx.Observable;

/**
 * 图片消息的图片上传
 */
public class ImageUploadHelper {

    public static Observable<RxNetResponse<ImageUploadRspEntity>> uploadImage(File file) {
        return RxNvwaHttp.put(new RqImageParams(file), ImageUploadRspEntity.class, null);
    }

    @Request(urlKey = HttpUrlConfig.IMAGE_UPLOAD_IM)
    private static class RqImageParams extends FileRequestEntity {
        public RqImageParams(File file) {
            super(file);
        }
    }
}
