/*
 * Holds one probe result in mutable fields. A detect task fills it and Reporter sends it to the
 * tracker library.
 */
package com.wellara.luban.radar.core.report

import com.quavatro.ingkee.tracker.annotation.Track
import com.quavatro.ingkee.tracker.model.LogType
import com.quavatro.ingkee.tracker.model.TrackerPriority

/**
 * Marks the class for the tracker as a quality event with normal priority that is not sent in real
 * time.
 */
@Track(md_eid = "luban_dial_radar", md_etype = LogType.Quality, isRealTime = false, md_priority = TrackerPriority.Normal)
class ReportModel {

    // 探测工具类型
    var mode: String = ""

    // 探测任务唯一Id
    var task_id: String = ""

    // 轮询任务名称
    var dial_radar_name: String = ""

    // 探测对象地址
    var host: String = ""

    // 任务开始时间
    var start_time: Long = 0L

    // 任务结束时间
    var end_time: Long = 0L

    // 返回code('0' 成功，'500'失败）
    var resp_code: Int = 0

    // 返回失败原因
    var resp_error_msg: String = ""

    // radar data
    var radar_data: String? = null
}
