/*
 * Moves both outcomes onto the main thread before handing them to the subclass's success or failed
 * method.
 */
package com.obronix.nvwahttp.base.callback

import com.obronix.nvwahttp.base.RspMeta
import app.im.util.MainThreadRunner

abstract class UiCallback<T> : HttpCallback<T> {

    /**
     * This is final so subclasses cannot skip the main-thread hop. success runs later on the main
     * thread, not inside this call.
     */
    final override fun onSuccess(rspData: T, meta: RspMeta) {
        MainThreadRunner.runOnMainThread(Runnable { success(rspData, meta) })
    }

    final override fun onFailed(code: Int, msg: String, meta: RspMeta?) {
        MainThreadRunner.runOnMainThread(Runnable { failed(code, msg, meta) })
    }

    abstract fun success(rspData: T, meta: RspMeta)

    abstract fun failed(code: Int, msg: String, meta: RspMeta?)

}
