/*
 * Adds a start signal and progress updates to the result callback.
 */
package com.obronix.nvwahttp.base.callback

interface HttpProgressCallback<T> : HttpCallback<T> {

    fun onStart();

    fun onProgress(totalSize: Long, curSize: Long, done: Boolean, id: Int)
}
