/*
 * Decides whether a link quality event is reported for a given protocol, and the sender checks it
 * before each upload.
 */
package com.wellara.luban.comm.adapter.track.sender;

import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnBreak;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnect;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaEntity;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaHandshake;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaLogin;

public class TrackLinkCaFilter {

    /**
     * Both protocol checks ignore case; tcp admits every event, quic admits only the connect,
     * handshake, login and connection-break types, and any other protocol, for example "udp", is
     * rejected.
     */
    boolean needTrack(TrackLinkCaEntity trackLinkCaEntity,String protocolName) {

        // tcp 所有数据进行上报
        if ("tcp".equalsIgnoreCase(protocolName)){
            return true;
        }

        // quic 只上报握手、登录、连接、连接断开
        if ("quic".equalsIgnoreCase(protocolName)){
            if (trackLinkCaEntity instanceof TrackLinkCaConnect){
                return true;
            }

            if (trackLinkCaEntity instanceof TrackLinkCaHandshake){
                return true;
            }

            if (trackLinkCaEntity instanceof TrackLinkCaLogin){
                return true;
            }

            if (trackLinkCaEntity instanceof TrackLinkCaConnBreak){
                return true;
            }
        }


        return false;
    }
}
