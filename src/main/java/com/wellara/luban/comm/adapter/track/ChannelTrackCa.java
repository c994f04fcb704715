/*
 * Listens for connection-channel status changes and turns each into a tracking record sent through
 * one TrackLinkCaSender. onUserEvent routes decrypt and unzip failures, timeouts and heartbeats,
 * while the handshake, login and channel-broken callbacks go straight to their own builders. Each
 * record gets host, port, cause, connection state and usually the types of currently active
 * channels, then a snapshot of scores from the shared IkNetQualityEvaluator singleton. The
 * heartbeat, handshake, login and timeout paths first push an RTT sample into that evaluator, so
 * the snapshot they read already includes the new sample. The parse-failure and broken paths only
 * read the evaluator. Every record is sent with the channel type carried by its event.
 */
package com.wellara.luban.comm.adapter.track;

import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnBreak;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnRtt;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaHandshake;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaLogin;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaParseFail;
import com.wellara.luban.comm.adapter.track.sender.TrackLinkCaFilter;
import com.wellara.luban.comm.adapter.track.sender.TrackLinkCaSender;
import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelBrokenEvent;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.channel.action.handshake.event.HandshakeResultEvent;
import com.wellara.luban.comm.conn.conn.channel.action.heartbeat.event.HeartbeatEvent;
import com.wellara.luban.comm.conn.conn.channel.action.login.event.LoginResultEvent;
import com.wellara.luban.comm.conn.conn.channel.pipleline.event.DecryptFailEvent;
import com.wellara.luban.comm.conn.conn.channel.pipleline.event.UnzipFailedEvent;
import com.wellara.luban.comm.conn.conn.channel.status.InKeConnChannelStatusObserver;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.util.time.TimeoutEvent;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;

import java.util.ArrayList;

public class ChannelTrackCa implements InKeConnChannelStatusObserver {

    /**
     * Used only to ask TrackUtils for the current channels when filling each record's active list.
     */
    private final LuBanCommManager mLuBanCommManager;
    /**
     * Built once with a TrackLinkCaFilter in front, and every record from this observer goes
     * through it.
     */
    private final TrackLinkCaSender mTrackLinkCaSender = new TrackLinkCaSender(new TrackLinkCaFilter());

    public ChannelTrackCa(LuBanCommManager mLuBanCommManager) {
        this.mLuBanCommManager = mLuBanCommManager;
    }

    @Override
    public void onUserEvent(Object evt) {
        if (evt instanceof DecryptFailEvent) {
            DecryptFailEvent event = (DecryptFailEvent) evt;
            trackMsgParseFailed(event.host, event.port, event.msg, event.cause, event.type);
        }  else if (evt instanceof UnzipFailedEvent) {
            UnzipFailedEvent event = (UnzipFailedEvent) evt;
            trackMsgParseFailed(event.host, event.port, event.msg, event.cause, event.type);
        } else if (evt instanceof TimeoutEvent) {
            TimeoutEvent event = (TimeoutEvent) evt;
            int code = event.code;
            String type = event.type;
            ConnSocketAddress address = event.address;
            // Code 0 becomes a handshake-timeout record and code 1 a login-timeout record; any
            // other code produces no record.
            switch (code) {
                case 0:
                    trackHandshakeTimeout(type, address);
                    break;
                case 1:
                    trackUaLoginTimeout(type, address);
                    break;
            }
        }else if (evt instanceof HeartbeatEvent) {
            HeartbeatEvent event = (HeartbeatEvent) evt;

            // Every heartbeat feeds its rtt into the evaluator, even though only about one in a
            // hundred is reported, so the quality scores draw on all samples.
            IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(event.rtt));
            // 心跳只按约 1% 的比例上报
            if (Math.random() <= 0.01) trackHeartBeatEvent(event);
        }
    }

    /**
     * Runs after the RTT update in onUserEvent, so the scores it reads already include this
     * heartbeat's rtt.
     */
    private void trackHeartBeatEvent(HeartbeatEvent event) {
        TrackLinkCaConnRtt trackData = new TrackLinkCaConnRtt();
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackData.rtt = TrackUtils.str(event.rtt);
        trackData.net_status = netQuality.getNetQualityString();
        trackData.net_score = String.valueOf(netQuality.delayScore);
        trackData.stability_score = String.valueOf(netQuality.stabilityScore);
        trackData.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        mTrackLinkCaSender.sendTrackData(trackData, event.type);
    }

    @Override
    public void onHandshakeSuccess(HandshakeResultEvent event) {
        trackHandshakeEvent(event);
    }

    @Override
    public void onHandshakeFailed(HandshakeResultEvent event) {
        trackHandshakeEvent(event);
    }

    @Override
    public void onLoginSuccess(LoginResultEvent event) {
        trackLoginEvent(event);
    }

    @Override
    public void onLoginFailed(LoginResultEvent event) {
        trackLoginEvent(event);
    }

    private void trackHandshakeEvent(HandshakeResultEvent event) {
        TrackLinkCaHandshake trackData = new TrackLinkCaHandshake();
        // Status "0" means success and "1" failure; the cause stays empty on success and is
        // otherwise derived from resCode.
        trackData.stat = event.success ? "0" : "1";
        trackData.host = event.address.ip;
        trackData.port = String.valueOf(event.address.port);
        trackData.cost = TrackUtils.str(event.cost);
        trackData.cause = event.success ? "" : TrackUtils.getCause(event.resCode);
        trackData.conn_state = TrackUtils.getConnStat();
        // Records when the address in use was created, as its numeric value in string form.
        trackData.address_refresh_time = String.valueOf(event.address.createTime);
        trackData.active = new ArrayList<>();
        // Null entries are skipped and only channels that have finished their handshake are listed
        // by type.
        for (InKeConnChannel channel : TrackUtils.getActiveChannel(mLuBanCommManager)) {
            if (channel != null && channel.isHandshakeSuccess()) {
                trackData.active.add(channel.getType());
            }
        }

        // The handshake cost is pushed as an RTT sample before the scores are read, so this
        // attempt already shows in the snapshot; swapping the two steps would report scores
        // without it.
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(event.cost));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackData.net_status = netQuality.getNetQualityString();
        trackData.net_score = String.valueOf(netQuality.delayScore);
        trackData.stability_score = String.valueOf(netQuality.stabilityScore);
        trackData.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        mTrackLinkCaSender.sendTrackData(trackData, event.type);
    }

    /**
     * Same structure as the handshake record, but the active list keeps only channels that have
     * logged in.
     */
    private void trackLoginEvent(LoginResultEvent event) {
        TrackLinkCaLogin trackData = new TrackLinkCaLogin();
        trackData.stat = event.success ? "0" : "1";
        trackData.host = event.address.ip;
        trackData.port = TrackUtils.str(event.address.port);
        trackData.cost = TrackUtils.str(event.cost);
        trackData.cause = event.success ? "" : TrackUtils.getCause(event.resCode);
        trackData.conn_state = TrackUtils.getConnStat();
        trackData.address_refresh_time = TrackUtils.str(event.address.createTime);
        trackData.active = new ArrayList<>();
        for (InKeConnChannel channel : TrackUtils.getActiveChannel(mLuBanCommManager)) {
            if (channel != null && channel.isLoginSuccess()) {
                trackData.active.add(channel.getType());
            }
        }

        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(event.cost));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackData.net_status = netQuality.getNetQualityString();
        trackData.net_score = String.valueOf(netQuality.delayScore);
        trackData.stability_score = String.valueOf(netQuality.stabilityScore);
        trackData.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        mTrackLinkCaSender.sendTrackData(trackData, event.type);
    }

    /**
     * Reads cmd, seq, version, rescode and body length through intValue, so the packet and these
     * header values must be non-null. This path adds no RTT sample and only reads the current
     * scores.
     */
    private void trackMsgParseFailed(String host, String port, InKeConnPacket msg, Throwable cause, String type) {
        TrackLinkCaParseFail trackData = new TrackLinkCaParseFail();
        trackData.host = host;
        trackData.port = port;
        trackData.cmd = TrackUtils.str(msg.cmd.intValue());
        trackData.seq = TrackUtils.str(msg.seq.intValue());
        trackData.version = TrackUtils.str(msg.version.intValue());
        trackData.rescode = TrackUtils.str(msg.rescode.intValue());
        trackData.body_len = TrackUtils.str(msg.getBodyLength().intValue());
        trackData.cause = TrackUtils.getCause(cause);
        trackData.conn_state = TrackUtils.getConnStat();

        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackData.net_status = netQuality.getNetQualityString();
        trackData.net_score = String.valueOf(netQuality.delayScore);
        trackData.stability_score = String.valueOf(netQuality.stabilityScore);
        trackData.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        mTrackLinkCaSender.sendTrackData(trackData, type);
    }

    /**
     * A timeout has no measured cost, so the fixed 10000 is reported as the cost and also fed as
     * an RTT sample; a timeout therefore also enters the evaluator's RTT history.
     */
    private void trackHandshakeTimeout(String type, ConnSocketAddress address) {
        TrackLinkCaHandshake trackData = new TrackLinkCaHandshake();
        trackData.stat = "1";
        trackData.host = address.ip;
        trackData.port = TrackUtils.str(address.port);
        trackData.cost = "10000";
        trackData.cause = "timeout";
        trackData.conn_state = TrackUtils.getConnStat();
        // address is used without a null check here, unlike in onChannelBroken.
        trackData.address_refresh_time = TrackUtils.str(address.createTime);
        trackData.active = new ArrayList<>();
        for (InKeConnChannel channel : TrackUtils.getActiveChannel(mLuBanCommManager)) {
            if (channel != null && channel.isHandshakeSuccess()) {
                trackData.active.add(channel.getType());
            }
        }

        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackData.net_status = netQuality.getNetQualityString();
        trackData.net_score = String.valueOf(netQuality.delayScore);
        trackData.stability_score = String.valueOf(netQuality.stabilityScore);
        trackData.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        mTrackLinkCaSender.sendTrackData(trackData, type);
    }

    /**
     * Login counterpart of trackHandshakeTimeout with the same fixed 10000 cost and sample; the
     * active list keeps only channels that have logged in.
     */
    private void trackUaLoginTimeout(String type, ConnSocketAddress address) {
        TrackLinkCaLogin trackData = new TrackLinkCaLogin();
        trackData.stat = "1";
        trackData.host = address.ip;
        trackData.port = TrackUtils.str(address.port);
        trackData.cost = "10000";
        trackData.cause = "timeout";
        trackData.conn_state = TrackUtils.getConnStat();
        trackData.address_refresh_time = TrackUtils.str(address.createTime);
        trackData.active = new ArrayList<>();
        for (InKeConnChannel channel : TrackUtils.getActiveChannel(mLuBanCommManager)) {
            if (channel != null && channel.isLoginSuccess()) {
                trackData.active.add(channel.getType());
            }
        }

        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackData.net_status = netQuality.getNetQualityString();
        trackData.net_score = String.valueOf(netQuality.delayScore);
        trackData.stability_score = String.valueOf(netQuality.stabilityScore);
        trackData.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        mTrackLinkCaSender.sendTrackData(trackData, type);
    }

    @Override
    public void onChannelBroken(InKeChannelBrokenEvent evt) {
        TrackLinkCaConnBreak trackData = new TrackLinkCaConnBreak();
        ConnSocketAddress address = evt.address;
        trackData.host = address == null ? "" : address.ip;
        trackData.port = address != null ? TrackUtils.str(address.port) : "";
        trackData.conn = "ca";
        trackData.cause = TrackUtils.getCause(evt.cause);
        trackData.conn_state = TrackUtils.getConnStat();
        trackData.active = new ArrayList<>();
        for (InKeConnChannel channel : TrackUtils.getActiveChannel(mLuBanCommManager)) {
            if (channel != null) {
                trackData.active.add(channel.getType());
            }
        }

        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        trackData.net_status = netQuality.getNetQualityString();
        trackData.net_score = String.valueOf(netQuality.delayScore);
        trackData.stability_score = String.valueOf(netQuality.stabilityScore);
        trackData.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        mTrackLinkCaSender.sendTrackData(trackData, evt.type);
    }
}
