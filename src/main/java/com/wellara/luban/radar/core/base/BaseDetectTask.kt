/*
 * Probes one address at a time from a list built from params.hosts and params.total, in strict
 * order. Each probe runs on the scheduler, and only its onFinish callback advances addressIndex
 * and schedules the next probe. execute rejects a new run while one is active, when the switch is
 * off, or when the list is empty. A run ends with onFinish after the last address, or with
 * onFailed once stop has been called. If detect never calls onFinish, the chain stalls and hasDone
 * stays false.
 */
package com.wellara.luban.radar.core.base

import com.wellara.luban.radar.core.common.repeatElements
import com.wellara.luban.radar.core.scheduler.Schedulers
import com.quavatro.ingkee.logger.IKLog
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * @description: 所有拨测任务的基类，持有一个子任务队列
 * 此队列保证子任务按序执行，下一个子任务的执行由父任务触发
 */
abstract class BaseDetectTask<T : BaseConfigModel>(
    protected val params: T,
    protected val dialRadarName: String,
    protected val scheduler: ScheduledExecutorService = Schedulers.DEFAULT_PROVIDER.invoke()
) : IDetectTask {

    @Volatile private var isStop = false
    /**
     * True while no run is active; execute clears it and the scheduling chain sets it again when
     * the run ends.
     */
    private var hasDone = true
    /**
     * Index of the next address to probe; only detect's completion callback advances it.
     */
    private val addressIndex = AtomicInteger(0)
    private val addressList = repeatElements(params.hosts, params.total)

    override fun stop() {
        isStop = true
    }

    final override fun execute(parentTaskTag: String, callback: TaskCallback) {
        // A call while a run is still in progress fails at once instead of starting a second
        // chain.
        if (!hasDone) {
            callback.onFailed("任务进行中")
            return
        }
        if (!params.open) {
            callback.onFailed("任务开关未打开")
            return
        }
        if (addressList.isEmpty()) {
            callback.onFailed("拨测地址列表为空，或者总拨测次数为0")
            return
        }
        hasDone = false
        scheduleDetectTask(parentTaskTag, callback)
    }

    /**
     * Synchronized because both execute and scheduler threads enter it when a probe completes.
     */
    @Synchronized
    private fun scheduleDetectTask(parentTaskTag: String, callback: TaskCallback) {
        val index = addressIndex.get()
        // This is checked before isStop, so a stop that comes after the last probe still ends with
        // onFinish.
        if (index == addressList.size) {
            hasDone = true
            callback.onFinish()
            return
        }
        if (isStop) {
            hasDone = true
            callback.onFailed("此拨测任务已被停止")
            return
        }
        if (index > addressList.size) {
            IKLog.d(tag(), "无效拨测任务: index=$index $parentTaskTag")
            callback.onFailed("拨测任务索引异常")
            return
        }
        val address = addressList[index]
        // 第一个拨测任务是立即执行的
        val countDown = if (index == 0) 0L else params.interval
        scheduler.schedule(Runnable {
            IKLog.d(tag(), "开始探测[${type()}]第 ${getSequence()} 个地址：$address")
            detect(address, params, parentTaskTag) {
                // The index grows before rescheduling, so the next probe reads the next address.
                addressIndex.incrementAndGet()
                // 继续拨测
                scheduleDetectTask(parentTaskTag, callback)
            }
        }, countDown, TimeUnit.SECONDS)
    }

    /**
     * 执行拨测任务，完成执行完成Runnable
     */
    abstract fun detect(
        address: String,
        params: T,
        parentTaskTag: String,
        onFinish: () -> Unit
    )

    protected fun tag() = "LuBanRadar-${type()}"

    /**
     * A 1-based position for logs, read from the live index.
     */
    protected fun getSequence() = addressIndex.get() + 1

    companion object {
        private const val TAG = "LuBanRadar"
    }
}
