package com.quavatro.iknetevaluator.model;

/**
 * 一次往返时延记录 (毫秒)
 */
public class RttReport {
    public final double rtt;
    public final String type;
    public final long time = System.currentTimeMillis();

    public RttReport(double rtt, String type) {
        this.rtt = rtt;
        this.type = type;
    }
}
