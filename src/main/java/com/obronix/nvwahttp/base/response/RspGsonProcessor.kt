/*
 * Parses a raw response string into the caller's data type and reports the outcome through an
 * HttpCallback. It first reads the whole string as an RspBase envelope whose payload is left as an
 * untyped JsonElement, then branches on isSuccess. On success, the data field is converted to
 * dataType and passed to onSuccess. When data is absent, the whole string is converted instead.
 * Otherwise the envelope's code and errorMessage are logged and go to onFailed. Anything thrown
 * inside the try block ends in onFailed with code -510.
 */
package com.obronix.nvwahttp.base.response

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.wellara.core.network.model.BaseRequest
import com.quavatro.ingkee.logger.IKLog
import com.obronix.nvwahttp.base.RspBase
import com.obronix.nvwahttp.base.RspMeta
import com.obronix.nvwahttp.base.callback.HttpCallback
import com.obronix.nvwahttp.base.error.BadResponseException
import java.lang.reflect.Type

class RspGsonProcessor(private val gson: Gson) : RspProcessor {

    override fun <T> process(
        rspMeta: RspMeta,
        dataType: Type,
        request: BaseRequest,
        callback: HttpCallback<T>
    ) {
        // The payload is kept as a JsonElement so the status can be checked before it is bound to
        // dataType. The anonymous TypeToken subclass keeps the generic argument available at
        // runtime.
        val type = object : TypeToken<RspBase<JsonElement>>() {}.type
        try {
            val base: RspBase<JsonElement> = gson.fromJson(rspMeta.originStr, type)
            if (base.isSuccess()) {
                // The return is needed so that the fallback below does not call onSuccess a second
                // time.
                base.data?.let {
                    callback.onSuccess(gson.fromJson(it, dataType), rspMeta)
                    return
                }
                //兼容data为最外层结构的数据
                callback.onSuccess(gson.fromJson(rspMeta.originStr, dataType), rspMeta)
            } else {
                IKLog.e(
                    "NvwaHttp",
                    "网络请求失败，msg = ${base.errorMessage}, code = ${base.code}, trace_id = ${rspMeta.traceId}, url = ${request.reqUrl}"
                )
                callback.onFailed(base.code, base.errorMessage, rspMeta)
            }
        } catch (t: Throwable) {
            // Reached for malformed JSON and also for anything thrown by the callbacks in the try
            // block. The raw string goes only into the logged exception, not to the callback.
            callback.onFailed(-510, "服务返回非json数据，解析失败", rspMeta)
            IKLog.e(
                BadResponseException(
                    "服务返回非json数据，解析失败, 数据为: ${rspMeta.originStr}",
                    t
                ), "服务返回非json数据，解析失败"
            )
        }
    }
}
