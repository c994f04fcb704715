/*
 * Sends link quality events to the tracker, dropping those with no protocol and those the filter
 * rejects.
 */
package com.wellara.luban.comm.adapter.track.sender;

import android.text.TextUtils;

import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaEntity;
import com.quavatro.ingkee.tracker.Trackers;

public class TrackLinkCaSender {

    private final TrackLinkCaFilter mTrackDataFilter;

    public TrackLinkCaSender(TrackLinkCaFilter trackDataFilter) {
        this.mTrackDataFilter = trackDataFilter;
    }

    public void sendTrackData(TrackLinkCaEntity trackLinkCaEntity,String protocolName){

        String protocol = protocolName;

        // Skipping null or empty protocols also keeps a null from reaching getEventId.
        if (TextUtils.isEmpty(protocol)) return;

        if (mTrackDataFilter.needTrack(trackLinkCaEntity,protocol)){

            // The event object is the payload, and its own methods supply the id, log type and
            // real-time flag.
            Trackers.getInstance().sendTrackData(trackLinkCaEntity,
                    trackLinkCaEntity.getEventId(protocol),
                    trackLinkCaEntity.getLogType(),
                    trackLinkCaEntity.isRealTime());
        }
    }
}
