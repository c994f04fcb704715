/*
 * Builds POST requests: the URL carries only the atom parameters, and the body is the parameters
 * converted to a map.
 */
package com.obronix.nvwahttp.base.request

import com.wellara.core.network.model.BaseRequest
import com.quavatro.ingkee.atom.AtomManager
import com.obronix.nvwahttp.base.makeUrl
import com.obronix.nvwahttp.base.objectToHasMap

class RequestPostFactory : RequestFactory {

    override fun create(params: Any, config: RequestConfig): BaseRequest {
        val body =
                if (params is JsonStrRequestEntity) {
                    params.data.objectToHasMap()
                } else {
                    params.objectToHasMap()
                }

        val baseRequest = BaseRequest()
        // Unlike GET, the caller's parameters stay out of the URL.
        baseRequest.reqUrl = config.url.makeUrl(AtomManager.getInstance().atomModel.toNewMap())
        baseRequest.buildType = config.contentType
        baseRequest.reqBody = body
        return baseRequest
    }

}
