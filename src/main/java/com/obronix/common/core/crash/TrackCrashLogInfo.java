/*
 * Carries an app key and crash text as public string fields, both empty by default, under a Track
 * annotation.
 */
package com.obronix.common.core.crash;

import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * The annotation gives the event id, marks it as a quality log and sets isRealTime to true.
 */
@Track(md_eid = "nvwa_crash_info", md_etype = LogType.Quality, isRealTime = true)
public class TrackCrashLogInfo implements ProguardKeep {
    public String appkey = "";
    public String crash_info = "";
}
