/*
 * Resolves a request's URL and content type from the @Request annotation on its parameter class.
 * It throws BadRequestException when the annotation, the key or a usable URL is missing.
 */
package com.obronix.nvwahttp.base.request

import com.wellara.core.network.IKNetworkManager
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager
import com.obronix.nvwahttp.base.error.BadRequestException

class RequestConfig(@JvmField var url: String, @JvmField var contentType: IKNetworkManager.BUILD_TYPE) {

    companion object {
        /**
         * 解析请求参数类上的[Request]注解
         */
        @Throws(BadRequestException::class)
        fun parseFrom(rqParams: Any): RequestConfig {
            // The annotation is read from the runtime class of rqParams, so the concrete parameter
            // type must carry it.
            val anno = rqParams.javaClass.getAnnotation(Request::class.java)
                    ?: throw BadRequestException("网络请求数据类${rqParams.javaClass.canonicalName}必须使用 @Request 注解")

            val key = anno.urlKey
            if (key.isBlank()) {
                throw BadRequestException("网络请求数据类${rqParams.javaClass.canonicalName}的 @Request 注解携带的urlKey不能为空值")
            }

            // The service URL takes priority, and backupUrl is used only when the service URL is
            // blank. For example, a key whose service URL is "" falls back to backupUrl.
            val serviceUrl: String = ServiceInfoManager.getInstance().getUrl(key)
            val url = if (serviceUrl.isBlank()) {
                anno.backupUrl
            } else {
                serviceUrl
            }

            // If both sources are blank there is no URL, so the request is refused here rather
            // than built.
            if (url.isBlank()) {
                throw BadRequestException("serviceInfo 里获取不到 KEY=${key} 对应的url，请联系服务端配置好serviceInfo")
            }

            return RequestConfig(url, anno.contentType)
        }
    }
}
