/*
 * Serializable record of one page visit, with start, end and stay times in milliseconds. toString
 * prints the name, both times as local date-time text, and the stay time in seconds.
 */
package com.quavatro.ingkee.autotrack.monitor.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PageModel implements Serializable {

    public String pageName;

    public long startTime;
    public long endTime;
    public long stayTime;


    private String toDate(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(timeStamp));
        return date;
    }

    @Override
    public String toString() {
        return "CurrentPage:" + "\t" + pageName + "\n" +
                "StartTime:" + "\t" + toDate(startTime) + "\n" +
                "EndTime:" + "\t" + toDate(endTime) + "\n" +
                "StayTime:" + "\t" + stayTime / 1000.0 + " S\n";
    }
}
