/*
 * Callback that takes a URL and an IP and returns a boolean verdict.
 */
package com.quavatro.ingkee.network.quality.filter;

public interface DnsOptimizeFilter {
    boolean filtrate(String url, String ip);
}
