/*
 * Serializable record of one click: when it happened, on which page, and the view path. toString
 * renders it as tab-indented lines, shows clickTime as a local date-time and leaves fullPath out.
 */
package com.quavatro.ingkee.autotrack.monitor.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClickModel implements Serializable {
    public long clickTime;

    public String pageName;

    public String simplePath;
    public String fullPath;

    private String toDate(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(timeStamp));
        return date;
    }

    @Override
    public String toString() {
        return "\tClickTime:" + "\t" + toDate(clickTime) + "\n" +
                "\tpageName:" + "\t" + pageName + "\n" +
                "\tClickView:" + "\t" + simplePath + "\n";
    }
}
