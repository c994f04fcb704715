/*
 * Reports a request's outcome: typed data with metadata on success, or an error code and message.
 */
package com.obronix.nvwahttp.base.callback

import com.obronix.nvwahttp.base.RspMeta

interface HttpCallback<T> {

    fun onSuccess(rspData: T, meta: RspMeta)

    fun onFailed(code: Int, msg: String, meta : RspMeta?)
}
