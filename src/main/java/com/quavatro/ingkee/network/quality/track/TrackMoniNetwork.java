/*
 * Report payload holding the batch start time, end time and serialized entries, all as strings.
 */
package com.quavatro.ingkee.network.quality.track;

public class TrackMoniNetwork {
    public String start_time = "";
    public String end_time = "";
    public String net_infos = "";

}
