package com.quavatro.iknetevaluator.model;

/**
 * Ping 的时延
 */
public class PingRttReport extends RttReport {
    public PingRttReport(double rtt) {
        super(rtt, "ping");
    }
}
