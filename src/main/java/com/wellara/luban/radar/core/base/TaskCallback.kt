/*
 * Ends a run: onFinish on success, onFailed with a reason.
 */
package com.wellara.luban.radar.core.base

interface TaskCallback {

    fun onFinish()

    fun onFailed(msg: String)
}
