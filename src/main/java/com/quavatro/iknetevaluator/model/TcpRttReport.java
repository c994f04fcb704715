package com.quavatro.iknetevaluator.model;

/**
 * TCP 长连接的时延 (连接、握手、心跳)
 */
public class TcpRttReport extends RttReport {
    public TcpRttReport(double rtt) {
        super(rtt, "tcp");
    }
}
