package com.quavatro.ikpush.loguploader.log;

import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;

import java.io.Serializable;

public class TrackPushUploader {

    /**
     * Builds the private event object, fills in its result and passes it to the shared Trackers
     * instance.
     */
    public static void send(String result) {
        TrackPushIssueResult trackPushIssueResult = new TrackPushIssueResult();
        trackPushIssueResult.result = result;
        Trackers.getInstance().sendTrackData(trackPushIssueResult);
    }

    /**
     * The annotation marks this as a real-time action event named push_issue_result, so each send
     * reports one result string.
     */
    @Track(md_eid = "push_issue_result", md_etype = LogType.Action, isRealTime = true)
    public static class TrackPushIssueResult implements Serializable {
        public String result = "";

        /**
         * The private constructor means only send can create these events.
         */
        private TrackPushIssueResult() {}
    }
}
