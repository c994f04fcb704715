/*
 * Runs a traceroute against one address and reports the outcome. detect reads the hop limit, query
 * count and packet size from the config and hands them to the private Traceroute wrapper. That
 * wrapper registers success and failure callbacks on TraceRoute and then starts the trace.
 * Whichever callback fires builds a TraceResultEntity and passes it to report, which fills a
 * ReportModel for Reporter. The callback then calls onFinish.
 */
package com.wellara.luban.radar.core.traceroute

import com.wellara.luban.radar.core.base.BaseDetectTask
import com.wellara.luban.radar.core.common.taskId
import com.wellara.luban.radar.core.common.toJsonStr
import com.wellara.luban.radar.core.report.ReportModel
import com.wellara.luban.radar.core.report.Reporter
import com.wellara.luban.radar.core.scheduler.Schedulers
import com.wellara.luban.traceroute.TraceRoute
import com.wellara.luban.traceroute.TraceRouteResult
import com.quavatro.ingkee.logger.IKLog
import java.util.concurrent.ScheduledExecutorService

class TraceRouteDetectTask constructor(
    params: TraceRouteConfigModel,
    dialRadarName: String,
    scheduler: ScheduledExecutorService = Schedulers.DEFAULT_PROVIDER()
) : BaseDetectTask<TraceRouteConfigModel>(params, dialRadarName, scheduler) {

    override fun detect(
        address: String,
        params: TraceRouteConfigModel,
        parentTaskTag: String,
        onFinish: () -> Unit
    ) {
        val maxHops = params.hops
        val queries = params.packet_cnt_per
        val packageLen = params.packet_size
        // Start time is taken before callbacks are registered, so the reported span covers
        // registration and the whole trace.
        val startTime = System.currentTimeMillis()
        Traceroute().traceroute4(
            address,
            maxHops,
            queries,
            packageLen, {
                traceroute ->
                IKLog.d(tag(), "traceroute 拨测结果：\n ${traceroute.message}")
                val endTime = System.currentTimeMillis()
                // On success the detail is the library's message followed by "traceroute finish"
                // and a newline.
                val trackResultEntity = TraceResultEntity(
                    params.packet_size,
                    params.packet_cnt_per,
                    "${traceroute.message}traceroute finish\n"
                )
                report(parentTaskTag, trackResultEntity, startTime, endTime, address, 0)
                // In both callbacks onFinish runs only after report returns, so completion is
                // signalled after the result has been handed to Reporter.
                onFinish()
            },
            { code, msg ->
                val error = "code: $code, error_msg: $msg"
                IKLog.d(tag(), "traceroute 任务失败, $error")
                val endTime = System.currentTimeMillis()
                report(
                    parentTaskTag,
                    TraceResultEntity(params.packet_size, params.packet_cnt_per, error),
                    startTime,
                    endTime,
                    address,
                    500,
                    error
                )
                onFinish()
            })
    }

    private fun report(
        parentTaskTag: String,
        resultEntity: TraceResultEntity,
        startTime: Long,
        endTime: Long,
        address: String,
        errorCode: Int,
        errorMsg: String = ""
    ) {
        // task_id is built from the parent tag, getSequence() and type(), and the entity goes into
        // radar_data as JSON.
        Reporter.report(ReportModel().apply {
            mode = type()
            task_id = taskId(parentTaskTag, getSequence(), type())
            dial_radar_name = dialRadarName
            this.start_time = startTime
            this.end_time = endTime
            host = address
            resp_code = errorCode
            resp_error_msg = errorMsg
            radar_data = resultEntity.toJsonStr()
        })
    }

    /**
     * The same "tracert" string is the report mode and part of every task id.
     */
    override fun type(): String = "tracert"


    private class Traceroute {
        /**
         * @param address ipv4 地址或 hostname
         * @param maxHops 路由最大跳转数量
         * @param queries 拨测包数量
         * @param packageLen 拨测发包长度
         */
        fun traceroute4(
            address: String,
            maxHops: Long,
            queries: Long,
            packageLen: Long,
            onSuccess: (TraceRouteResult) -> Unit,
            onFailed: (Int, String) -> Unit
        ) {
            // The order is -m with the hop limit, -q with the query count, then the host, with the
            // packet length last as traceroute's trailing positional argument.
            val cmd = arrayOf("tracert", "-m", maxHops.toString(), "-q", queries.toString(), address, packageLen.toString());
            // Callbacks are set on TraceRoute itself before traceRoute starts, and progress
            // updates are dropped, so only the final success or failure reaches detect.
            TraceRoute.setCallback {
                success(onSuccess)
                failed(onFailed)
                update {
                    // 进度更新不做处理
                }
            }
            TraceRoute.traceRoute(cmd)
        }
    }
}
