/*
 * Payload for the failed prime-config refresh quality event; the Track annotation fixes its id,
 * log type and non-real-time delivery.
 */
package com.wellara.luban.comm.adapter.track.entity;

import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;

@Track(md_etype = LogType.Quality, md_eid = "link_config_prime_refresh_failed", isRealTime = false)
public class TrackLinkConfigPrimeRefreshFailed {
    public int failed_code;//针对连接失败的状态码
    public int status_code = -1;
    public int error_code = -1;
    public String failed_cause = "";
}
