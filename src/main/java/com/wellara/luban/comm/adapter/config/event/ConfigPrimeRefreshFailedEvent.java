/*
 * Plain holder of a failure message and three integer codes, with no behavior of its own.
 */
package com.wellara.luban.comm.adapter.config.event;

public class ConfigPrimeRefreshFailedEvent {

    public String failedMsg;
    public int iKBaseNetworkCode;
    public int statusCode;
    public int dmError;
}
