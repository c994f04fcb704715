/*
 * Callback contract for a send's start, then its size progress tagged by id.
 */
package com.obronix.nvwahttp.rx.listener

interface ProgressListener {

    /**
     * 发送之前调用

     */
    fun onStart()


    fun onProgress(totalSize: Long, curSize: Long, done: Boolean, id: Int)
}
