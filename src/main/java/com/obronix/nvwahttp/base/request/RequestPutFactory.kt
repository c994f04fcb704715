/*
 * Builds file-upload requests. The parameters must be a FileRequestEntity, whose file path becomes
 * the upload source and whose optional queries join the atom parameters on the URL.
 */
package com.obronix.nvwahttp.base.request

import com.wellara.core.network.http.UploadRequest
import com.wellara.core.network.model.BaseRequest
import com.quavatro.ingkee.atom.AtomManager
import com.quavatro.ingkee.ikdnsoptimize.utils.UrlHelper
import com.obronix.nvwahttp.base.makeUrl
import com.obronix.nvwahttp.base.error.BadResponseException

class RequestPutFactory : RequestFactory {

    override fun create(params: Any, config: RequestConfig): BaseRequest {
        // Any other parameter type throws here, so the cast below cannot fail.
        if (params !is FileRequestEntity) {
            throw BadResponseException(params.javaClass.toString() + " 不是${FileRequestEntity::class}的子类}")
        }

        val baseRequest = UploadRequest()
        val entity = params as FileRequestEntity
        // Null and empty queries take the same path, so an empty map adds nothing beyond the atom
        // parameters. Otherwise UrlHelper.makeUrlSafely adds the queries.
        if (entity.queries == null || entity.queries!!.isEmpty()) {
            baseRequest.reqUrl = config.url.makeUrl(AtomManager.getInstance().atomModel.toNewMap())
        } else {
            baseRequest.reqUrl = UrlHelper.makeUrlSafely(config.url.makeUrl(AtomManager.getInstance().atomModel.toNewMap()), entity.queries!!)
        }
        baseRequest.filePath = entity.file.path
        // The upload is always labelled as generic binary, whatever the file type.
        baseRequest.contentType = "application/octet-stream"
        return baseRequest
    }

}
