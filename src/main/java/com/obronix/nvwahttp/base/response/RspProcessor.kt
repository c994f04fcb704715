/*
 * Contract for turning a received RspMeta into a typed result of dataType, delivered through the
 * callback, with the request available for context.
 */
package com.obronix.nvwahttp.base.response

import com.wellara.core.network.model.BaseRequest
import com.obronix.nvwahttp.base.RspMeta
import com.obronix.nvwahttp.base.callback.HttpCallback
import java.lang.reflect.Type

/**
 *  响应参数处理
 */
interface RspProcessor {

    fun <T> process(
        rspMeta: RspMeta,
        dataType: Type,
        request: BaseRequest,
        callback: HttpCallback<T>
    )
}
