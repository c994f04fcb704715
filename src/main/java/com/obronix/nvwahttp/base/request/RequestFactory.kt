/*
 * Turns a parameter object and a resolved config into a transport request; GET, POST and PUT each
 * have their own implementation.
 */
package com.obronix.nvwahttp.base.request

import com.wellara.core.network.model.BaseRequest

/**
 * 根据不同的请求方式来创建对应的[BaseRequest]
 */
interface RequestFactory {
    fun create(params: Any, config: RequestConfig): BaseRequest
}
