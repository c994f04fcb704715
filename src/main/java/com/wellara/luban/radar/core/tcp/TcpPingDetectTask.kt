/*
 * Runs one TCP ping probe per address for the base detect task and reports each outcome. detect
 * parses the address. A valid address goes to ping, which opens a connection, pings and returns a
 * TcpPingReport; detect copies that report into a ReportModel. An invalid address is reported at
 * once as failed. In both branches, onFinish is called only after Reporter.report.
 */
package com.wellara.luban.radar.core.tcp

import android.text.TextUtils
import com.wellara.luban.radar.LuBanRadar
import com.wellara.luban.radar.core.base.BaseDetectTask
import com.wellara.luban.radar.core.common.taskId
import com.wellara.luban.radar.core.common.toJsonStr
import com.wellara.luban.radar.core.report.ReportModel
import com.wellara.luban.radar.core.report.Reporter
import com.wellara.luban.radar.core.scheduler.Schedulers
import com.wellara.luban.tcpping.TcpPingConnection
import com.wellara.luban.tcpping.callback.PingCallback
import com.wellara.luban.tcpping.callback.TcpPingReport
import com.wellara.luban.tcpping.conn.TcpPingConnOpenCallback
import com.wellara.luban.tcpping.utils.InetSocketAddressUtils
import com.quavatro.ingkee.atom.AtomManager
import com.quavatro.ingkee.logger.IKLog
import java.net.InetSocketAddress
import java.util.concurrent.ScheduledExecutorService

/**
 * A task built without a scheduler gets a new two-thread pool from Schedulers.
 */
internal class TcpPingDetectTask constructor(config: TcpPingConfigModel,
                                             dialRadarName: String,
                                             scheduler: ScheduledExecutorService = Schedulers.DEFAULT_PROVIDER.invoke()
) : BaseDetectTask<TcpPingConfigModel>(config, dialRadarName, scheduler)  {

    /**
     * This value sets the report mode and is part of the task id.
     */
    override fun type(): String = "tcpping"

    override fun detect(address: String,
                        config: TcpPingConfigModel,
                        parentTaskTag: String,
                        onFinish: () -> Unit) {
        val pingSize = config.packet_size
        val session = config.session

        val addrSock: InetSocketAddress? = InetSocketAddressUtils.getAddress(address)
        // addrSock is dereferenced only after this check passes; otherwise the else branch reports
        // a failure.
        if (InetSocketAddressUtils.isValidInetSockAddress(addrSock)) {
            val host = addrSock!!.hostName
            val port = addrSock.port
            // Timing starts before the connection opens, so the measured duration covers both
            // connecting and pinging.
            val startTime = System.currentTimeMillis()
            ping(host, port, session, pingSize) { report ->
                val endTime = System.currentTimeMillis()
                Reporter.report(
                        ReportModel().apply {
                            mode = type()
                            task_id = taskId(parentTaskTag, getSequence(), type())
                            dial_radar_name = dialRadarName

                            start_time = startTime
                            end_time = endTime
                            // host keeps the raw address string as given, not the parsed host name
                            // that the ping uses.
                            this.host = address

                            // The code and message come straight from the report, including the
                            // report that ping builds itself when opening fails.
                            resp_code = report.errorCode
                            resp_error_msg = report.errorMsg

                            radar_data = toJsonStr(report.data)
                        })
                IKLog.i(tag(), "Tcp Ping 拨测结果", report)
                onFinish.invoke()
            }
        } else {
            val startTime = System.currentTimeMillis()

            val errorReport = TcpPingReport()
            errorReport.errorCode = Reporter.CODE_FAILED
            errorReport.errorMsg = "invalid address: $address"
            errorReport.isSuccess = false

            Reporter.report(
                    ReportModel().apply {
                        mode = type()
                        task_id = taskId(parentTaskTag, getSequence(), type())

                        dial_radar_name = dialRadarName

                        start_time = startTime
                        // Start and end are the same value, so an invalid address reports a
                        // duration of zero.
                        end_time = startTime
                        this.host = address

                        resp_code = errorReport.errorCode
                        resp_error_msg = errorReport.errorMsg

                        radar_data = toJsonStr(errorReport.data)
                    })

            onFinish.invoke()
        }
    }

    private fun ping(host: String, port: Int,
                     session: Long, packetSize: Long,
                     callback: (TcpPingReport) -> Unit) {
        val context = LuBanRadar.instance.getContext()
        val conn = TcpPingConnection(context, host, port, session, 10L)
        // A missing or empty uid becomes 0; a uid that is not numeric makes toLong throw
        // NumberFormatException.
        val uid = AtomManager.getInstance().atomModel.uid?.let {
            if (!TextUtils.isEmpty(it)) return@let it.toLong()
            return@let 0L
        } ?: 0L

        // The ping is sent only after the connection has opened successfully.
        conn.open(uid, object : TcpPingConnOpenCallback {

            override fun onSuccess(connCostSeconds: Long) {
                conn.ping(packetSize, 10L, object: PingCallback {
                    override fun onSuccess(report: TcpPingReport) {
                        callback.invoke(report)
                        // Each path runs the callback before closing the connection, so the result
                        // is reported first.
                        conn.close()
                    }

                    // A failed ping still passes its report on, so it is reported the same way as
                    // a success.
                    override fun onFailed(errorCode: Int, errorMsg: String, e: Throwable?, report: TcpPingReport) {
                        callback.invoke(report)
                        conn.close()
                    }
                })
            }

            // When opening fails, no report comes from the library, so one is built here from the
            // error code, with the exception text as the message.
            override fun onFailed(errorCode: Int, e: Throwable, connCost: Long) {
                val report = TcpPingReport()
                report.isSuccess = false
                report.errorCode = errorCode
                report.errorMsg = e.toString()

                callback.invoke(report)
                conn.close()
            }
        })
    }

}
