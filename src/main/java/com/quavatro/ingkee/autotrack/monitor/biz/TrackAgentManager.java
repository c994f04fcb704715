/*
 * Lazily created holder for the TrackAgent in use. The constructor installs a DefaultTrackAgent,
 * and getAgent reads it under the instance lock.
 */
package com.quavatro.ingkee.autotrack.monitor.biz;

public class TrackAgentManager {

    public static TrackAgentManager sInstance;
    public TrackAgent trackAgent = null;

    public static TrackAgentManager getInstance() {
        if (sInstance == null) {
            synchronized (TrackAgentManager.class) {
                if ( sInstance == null ) {
                    sInstance = new TrackAgentManager();
                }
            }
        }
        return sInstance;
    }

    public TrackAgentManager() {
        trackAgent = new DefaultTrackAgent();
    }

    public synchronized TrackAgent getAgent() {
        return trackAgent;
    }

}
