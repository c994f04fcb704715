/*
 * Builds GET requests by putting the shared atom parameters and then the caller's parameters into
 * the URL.
 */
package com.obronix.nvwahttp.base.request

import com.lorretec.inke.nvwasupport.gson.NwGson
import com.wellara.core.network.model.BaseRequest
import com.quavatro.ingkee.atom.AtomManager
import com.obronix.nvwahttp.base.makeUrl
import com.obronix.nvwahttp.base.makeUrlWithMap

import java.util.HashMap

class RequestGetFactory : RequestFactory {

    override fun create(params: Any, config: RequestConfig): BaseRequest {
        // Atom parameters are added first, and the request's own parameters are added to that URL
        // afterwards.
        val url = config.url.makeUrl(AtomManager.getInstance().atomModel.toNewMap())
        val baseRequest = BaseRequest()
        baseRequest.reqUrl =
                if (params is JsonStrRequestEntity) {
                    url.makeUrlWithMap(
                            NwGson.get().fromJson(params.data, HashMap::class.java) as Map<String?, Any?>
                    )
                } else {
                    url.makeUrl(params)
                }

        baseRequest.buildType = config.contentType
        return baseRequest
    }

}
