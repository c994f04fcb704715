package com.quavatro.iknetevaluator.model;

/**
 * HTTP 请求的时延: rtt 为请求头发出到响应头收到, waitTime 为请求发出前在本地等待的时间
 */
public class HttpRttReport extends RttReport {
    public int statusCode;
    public final double sizeInKB;
    public final double waitTime;

    public HttpRttReport(double rtt, double sizeInKB, double waitTime) {
        super(rtt, "http");
        this.sizeInKB = sizeInKB;
        this.waitTime = waitTime;
    }
}
