/*
 * Probe task contract: execute with a callback, stop, and type.
 */
package com.wellara.luban.radar.core.base

/**
 * @description: 拨测任务接口
 */
interface IDetectTask {

    fun execute(parentTaskTag: String, callback: TaskCallback)

    fun stop()

    fun type(): String
}
