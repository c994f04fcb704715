/*
 * Sends each filled ReportModel through the tracker singleton, and defines the result codes used
 * for resp_code.
 */
package com.wellara.luban.radar.core.report

import com.quavatro.ingkee.tracker.Trackers

object Reporter {

    const val CODE_FAILED = 500

    const val CODE_SUCCESS = 0

    fun report(info: ReportModel) {
        Trackers.getInstance().sendTrackData(info)
    }

}
