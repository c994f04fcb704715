/*
 * Builds a chain of network probe tasks from one config and runs them one after another on a
 * shared scheduled executor. A run starts in detect, which turns the config's ICMP, TCP, HTTP and
 * traceroute sub-configs into a linked chain of tasks. executeSchedule then walks the chain's
 * iterator, starting each task one second after the previous task reports back through its
 * callback. The volatile fields currentExecutedTask and isStop let stop() reach the running task
 * from another thread. The run's onFinish fires once, when the chain is exhausted or a stop is
 * seen.
 */
package com.wellara.luban.radar.excutor

import com.wellara.luban.radar.config.model.RadarConfigModel
import com.wellara.luban.radar.core.base.IDetectTask
import com.wellara.luban.radar.core.base.TaskCallback
import com.wellara.luban.radar.core.http.HttpDetectTask
import com.wellara.luban.radar.core.icmp.IcmpPingDetectTask
import com.wellara.luban.radar.core.scheduler.Schedulers
import com.wellara.luban.radar.core.tcp.TcpPingDetectTask
import com.wellara.luban.radar.core.traceroute.TraceRouteDetectTask
import com.quavatro.ingkee.logger.IKLog
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * 功能描述：拨测执行器，用于把拨测任务单元通过管道串联起来依次执行
 */
class RadarDetectExecutor(private val scheduler: ScheduledExecutorService = Schedulers.DEFAULT_PROVIDER.invoke()) {

    companion object {
        const val TAG = "LuBanRadar"
    }

    /**
     * 当前执行的拨测任务
     */
    internal @Volatile
    /**
     * Set on the scheduler thread when a task starts and cleared in either callback, so stop()
     * only reaches a task that is still running.
     */
    var currentExecutedTask: IDetectTask? = null

    /**
     * Nothing in this class clears the flag, so after stop() every later detect calls onFinish at
     * once without running anything.
     */
    @Volatile
    private var isStop: Boolean = false

    /**
     * 发起某次拨测
     *
     * @param configModel 拨测请求
     * @param onFinish 拨测结束回调（包括流程正常结束，流程异常中断）
     */
    fun detect(configModel: RadarConfigModel, onFinish: () -> Unit) {
        IKLog.i(TAG, "执行拨测, 配置=$configModel")
        // A disabled config finishes synchronously on the caller's thread and schedules nothing.
        if (!configModel.enable) {
            onFinish.invoke()
            return
        }

        if (isStop) {
            IKLog.i(TAG, "停止拨测执行, 配置=$configModel")
            onFinish.invoke()
            return
        }

        val chain = generateTaskChain(configModel)
        // The start time is read once here, so every task in this run receives the same string as
        // its first execute argument.
        executeSchedule(chain.iterator(), 0, System.currentTimeMillis()) {
            IKLog.i(TAG, "拨测任务已经完成")
            onFinish.invoke()
        }
    }

    /**
     * 终止拨测队列执行
     */
    fun stop() {
        isStop = true
        currentExecutedTask?.stop()
    }

    /**
     * 管道按照设定顺序定时执行每个拨测
     *
     * @param taskIterator 拨测队列
     * @param interval 前后两个拨测间隔时间
     * @param firstStartTime 链条首个拨测的启动时间
     * @param onFinish 拨测结束
     */
    internal fun executeSchedule(taskIterator: Iterator<IDetectTask>, interval: Long, firstStartTime: Long, onFinish: () -> Unit) {

        // A config whose four sub-configs are all null yields an empty chain and finishes here on
        // the first call.
        if (!taskIterator.hasNext()) {
            onFinish.invoke()
            return
        }

        if (isStop) {
            IKLog.i(TAG, "终止拨测执行")
            onFinish.invoke()
            return
        }

        // Only one step is pending at a time because the next one is scheduled from the task's
        // callback, so the iterator is never advanced concurrently.
        scheduler.schedule({
            val task = taskIterator.next()
            currentExecutedTask = task

            IKLog.i(TAG, "开始执行${task.type()} 类型的拨测任务")
            task.execute(firstStartTime.toString(), object : TaskCallback {
                override fun onFinish() {
                    currentExecutedTask = null
                    IKLog.i(TAG, "${task.type()} 类型的拨测任务已经全部执行完成")
                    executeSchedule(taskIterator, interval, firstStartTime, onFinish)
                }

                override fun onFailed(msg: String) {
                    currentExecutedTask = null
                    IKLog.w(TAG, "${task.type()} 的拨测任务执行中断，因为：$msg")
                    // A failure continues the chain just like success; with ICMP and HTTP
                    // configured and ICMP failing, HTTP still starts about one second later.
                    executeSchedule(taskIterator, interval, firstStartTime, onFinish)
                }
            })
        }, 1, TimeUnit.SECONDS)
    }

    /**
     * 拨测以管道形式执行,根据配置生成管道
     *
     * @param configModel 拨测配置
     */
    private fun generateTaskChain(configModel: RadarConfigModel): TaskChain {
        val chain = TaskChain()
        // A null name is passed to every task as an empty string.
        val dialRadarName = configModel.dialRadarName ?: ""
        // The append order here fixes the run order: ICMP, TCP, HTTP, then traceroute.
        configModel.icmpPingConfigModel?.let {
            chain.add(IcmpPingDetectTask(it, dialRadarName, scheduler))
        }
        configModel.tcpPingConfigModel?.let {
            chain.add(TcpPingDetectTask(it, dialRadarName, scheduler))
        }
        configModel.httpPingConfigModel?.let {
            chain.add(HttpDetectTask(it, dialRadarName, scheduler))
        }
        configModel.traceRouteConfigModel?.let {
            chain.add(TraceRouteDetectTask(it, dialRadarName, scheduler))
        }
        return chain
    }

    /**
     * A singly linked list whose tail pointer makes add a constant-time append.
     */
    private class TaskChain : Iterable<IDetectTask> {
        private var head: TaskNode? = null
        private var tail: TaskNode? = null

        private var size: Int = 0

        override fun iterator(): Iterator<IDetectTask> {
            return ChainIterator(head)
        }

        fun add(task: IDetectTask) {
            TaskNode(task, null).let {
                when (head) {
                    null -> {
                        head = it
                        tail = head
                    }
                    else -> {
                        // The tail is set whenever head is, so this non-null assertion holds after
                        // the first add.
                        tail!!.next = it
                        tail = it
                    }
                }
                ++size
            }
        }

        fun size(): Int {
            return size
        }

        fun reset() {
            head = null
            tail = null
            size = 0
        }

        class TaskNode(var task: IDetectTask, var next: TaskNode?)
        private class ChainIterator(var node: TaskNode?) : Iterator<IDetectTask> {

            override fun hasNext(): Boolean {
                return node != null
            }

            override fun next(): IDetectTask {
                // Past the end this throws IllegalArgumentException, so callers must check hasNext
                // first, as executeSchedule does.
                val currentNode = node ?: throw IllegalArgumentException("已经没有更多了，请先通过hasNext判断是否有更多任务")
                val task = currentNode.task
                node = currentNode.next
                return task
            }
        }

    }

}
