package com.wellara.luban.radar.core.http

import com.wellara.luban.radar.core.base.BaseDetectTask
import com.wellara.luban.radar.core.common.taskId
import com.wellara.luban.radar.core.common.toJsonStr
import com.wellara.luban.radar.core.report.ReportModel
import com.wellara.luban.radar.core.report.Reporter
import com.wellara.luban.radar.core.scheduler.Schedulers
import com.quavatro.ingkee.logger.IKLog
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * HTTP 拨测: 向地址 POST body_size 字节, 由 OkEventListener 记录各阶段耗时
 */
class HttpDetectTask constructor(
    params: HttpPingConfigModel,
    dialRadarName: String,
    scheduler: ScheduledExecutorService = Schedulers.DEFAULT_PROVIDER()
) : BaseDetectTask<HttpPingConfigModel>(params, dialRadarName, scheduler) {

    override fun type(): String = "httpping"

    override fun detect(address: String, params: HttpPingConfigModel, parentTaskTag: String, onFinish: () -> Unit) {
        val metrics = HttpMetricsEntity()
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .eventListener(OkEventListener(metrics))
            .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), ByteArray(params.body_size.toInt()))
        val startTime = System.currentTimeMillis()
        var code = Reporter.CODE_SUCCESS
        var error = ""
        try {
            val request = Request.Builder().url(address).post(body).build()
            client.newCall(request).execute().use { response ->
                metrics.resp_code = response.code()
                response.body()?.bytes()
                if (!response.isSuccessful) {
                    code = Reporter.CODE_FAILED
                    error = "http code ${response.code()}"
                }
            }
        } catch (e: Exception) {
            code = Reporter.CODE_FAILED
            error = e.toString()
        }
        val endTime = System.currentTimeMillis()
        IKLog.i(tag(), "http 拨测结果: $address code=$code ${metrics.toJsonStr()}")
        Reporter.report(ReportModel().apply {
            mode = type()
            task_id = taskId(parentTaskTag, getSequence(), type())
            dial_radar_name = dialRadarName
            start_time = startTime
            end_time = endTime
            host = address
            resp_code = code
            resp_error_msg = error
            radar_data = metrics.toJsonStr()
        })
        onFinish()
    }
}
