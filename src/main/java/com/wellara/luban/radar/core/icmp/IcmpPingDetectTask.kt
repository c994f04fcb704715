/*
 * Runs the system ping command against one address, parses its output, and reports the result.
 * detect blocks its thread until the ping process exits. It then turns the raw text into a
 * PingResponse, fills a ReportModel with the timing and the parsed data, hands it to Reporter, and
 * calls onFinish last. Ping launches the process and collects its stdout; it destroys the process
 * when done, whether or not an error occurred.
 */
package com.wellara.luban.radar.core.icmp

import com.wellara.luban.radar.core.base.BaseDetectTask
import com.wellara.luban.radar.core.common.taskId
import com.wellara.luban.radar.core.common.toJsonStr
import com.wellara.luban.radar.core.report.ReportModel
import com.wellara.luban.radar.core.report.Reporter
import com.wellara.luban.radar.core.scheduler.Schedulers
import com.wellara.luban.radar.core.utils.IPAddressUtils
import com.quavatro.ingkee.logger.IKLog

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.ScheduledExecutorService

class IcmpPingDetectTask(
    params: IcmpPingConfigModel,
    dialRadarName: String,
    scheduler: ScheduledExecutorService = Schedulers.DEFAULT_PROVIDER()) : BaseDetectTask<IcmpPingConfigModel>(params, dialRadarName, scheduler) {

    /**
     * The same string is used as the report mode and as part of the task id.
     */
    override fun type(): String {
        return "icmpping"
    }

    override fun detect(address: String, params: IcmpPingConfigModel, parentTaskTag: String, onFinish: () -> Unit) {
        val ping = Ping()
        val startTime = System.currentTimeMillis()
        // Blocks for about packet_cnt_per replies. On any error it returns whatever output was
        // read before the failure, possibly an empty string.
        val resultStr = ping.ping(address, params.packet_cnt_per, params.packet_size)
        val endTime = System.currentTimeMillis()
        val response = PingResponse.fromStr(resultStr)
        // Ping output does not report the configured payload size, so the value is copied from the
        // config.
        response.data?.packet_size = params.packet_size
        IKLog.i(tag(), "Icmp Ping 拨测结果", resultStr)

        val model = ReportModel()
        model.mode = type()
        model.task_id = taskId(parentTaskTag, getSequence(), type())
        model.dial_radar_name = dialRadarName
        model.start_time = startTime
        model.end_time = endTime
        model.host = address
        model.resp_code = response.code
        model.resp_error_msg = response.msg
        model.radar_data = response.data.toJsonStr()
        Reporter.report(model)
        // onFinish runs only after the report has been handed off.
        onFinish()
    }

    private class Ping {
        // 持有正在执行的进行实例，便于中断
        @Volatile private var process: Process? = null

        fun release() {
            // The lock keeps a destroy from interleaving with the process assignment in ping.
            synchronized(this) {
                process?.destroy()
                process = null
            }
        }

        fun ping(address: String, count: Long, packageSize: Long): String {
            // IPv6 literals go to ping6; everything else, including hostnames, goes to ping.
            val program = if (IPAddressUtils.isIPv6LiteralAddress(address)) "ping6" else "ping"
            val cmdArray = arrayOf(program, "-c", count.toString(), "-s", packageSize.toString(), address)
            // The joined string is only used for the log message; the process is started from the
            // array.
            val cmd = cmdArray.joinToString(" ")

            var bufferedReader: BufferedReader? = null
            val sb = StringBuilder()
            try {
                // Rejects blank addresses, addresses with a leading dash (which ping would read as
                // an option) and addresses with whitespace. The IllegalArgumentException is caught
                // below, so ping returns an empty string.
                require(address.isNotBlank() && !address.startsWith("-") && address.none { it.isWhitespace() }) {
                    "invalid ping address: $address"
                }
                synchronized(this) {
                    process = Runtime.getRuntime().exec(cmdArray)
                }

                bufferedReader = BufferedReader(InputStreamReader(process!!.inputStream))

                // Reading stops at end of stream, which comes when ping closes its stdout,
                // normally after its summary lines.
                bufferedReader.forEachLine {
                    sb.append(it).append("\n")
                }
                // The exit code is ignored; success is judged later from the text alone.
                process!!.waitFor()
            }
            catch (e: Throwable) {
                IKLog.i("Icmp Ping", "ping 任务异常中断，cmd: $cmd")
                e.printStackTrace()
            } finally {
                try {
                    bufferedReader?.close()
                } catch (ex: Exception) {

                }
                // Runs on every path, so the process is destroyed and the field cleared even after
                // an exception.
                release()
            }

            return sb.toString()
        }
    }
}
