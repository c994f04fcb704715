/*
 * Lets the sender report any link quality event without knowing its type.
 */
package com.wellara.luban.comm.adapter.track.entity;

public interface TrackLinkCaEntity {

    String getEventId(String protocolName);

    String getLogType();

    boolean isRealTime();
}
