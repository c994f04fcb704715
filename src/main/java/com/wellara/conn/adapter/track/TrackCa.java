/*
 * Turns connection lifecycle callbacks and user events from the network channel into quality
 * tracking records, and sends each one through the Trackers singleton under the "quality"
 * category. As a ChannelListener it handles connect, break, handshake, login, subscribe,
 * parse-failure, heartbeat and backup results. For each it fills a typed entity with host, port,
 * cost, cause and, for most records, a network-quality snapshot from IkNetQualityEvaluator.
 * Timings from connects, handshakes, logins and heartbeats are also fed back into that evaluator
 * as RTT samples before the snapshot is read. The shared state is the last caught exception, which
 * is reported on the next break, and a static hash of the last connect-failure cause, which is
 * used to drop repeats.
 */
package com.wellara.conn.adapter.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.wellara.conn.adapter.track.entity.TrackLinkCaBackup;
import com.wellara.conn.adapter.track.entity.TrackLinkCaConnBreak;
import com.wellara.conn.adapter.track.entity.TrackLinkCaConnRtt;
import com.wellara.conn.adapter.track.entity.TrackLinkCaConnect;
import com.wellara.conn.adapter.track.entity.TrackLinkCaHandshake;
import com.wellara.conn.adapter.track.entity.TrackLinkCaLogin;
import com.wellara.conn.adapter.track.entity.TrackLinkCaParseFail;
import com.wellara.conn.adapter.track.entity.TrackLinkCaSubscribe;
import com.wellara.conn.adapter.track.entity.TrackLinkCaUnsubscribe;
import com.wellara.conn.adapter.track.entity.TrackPushLinkAck;
import com.wellara.conn.adapter.track.entity.TrackPushLinkArrive;
import com.wellara.conn.adapter.track.entity.TrackPushLinkSyn;
import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;
import com.quavatro.ingkee.tracker.Trackers;

import app.auth.AuthInfo;
import app.connection2.Connection;
import app.net.protocol.ChannelEvents;
import app.net.protocol.ChannelListener;
import app.net.protocol.Packet;
import app.net.protocol.address.Address;
import app.net.protocol.codec.PacketDecompressor;
import app.net.protocol.codec.PacketDecryptor;
import app.conn.heartbeat.HeartbeatEvent;
import app.conn.handshake.HandshakeEvent;
import app.login.LoginEvent;
import net.lanmetro.TimeoutEvent;
import link.client.core.push.PushAckMonitor;
import f.n.a.subscribe.Subscriber;
import f.n.a.subscribe.event.ResultInfo;
import f.n.a.subscribe.event.SubscribeResultEvent;

import java.util.List;

/**
 * Building an instance has a side effect beyond the channel callbacks, because the constructor
 * also registers callbacks with PushAckMonitor.
 */
public class TrackCa implements ChannelListener {
    /**
     * Status strings written into the stat fields of records; getConnStat reuses the same two
     * constants for its own result.
     */
    public static final String FAILURE = "1";
    public static final String SUCCESS = "0";
    /**
     * Hash of the last connect-failure cause that was sent, shared by all instances;
     * shouldTrackConnectFailed compares against it so only a change of cause produces a new
     * connect-failure record.
     */
    public static volatile int lastCauseId;
    /**
     * Static value read only in the heartbeat branch of onUserEvent; when it is null the sampled
     * RTT record leaves coutry unset, otherwise its userId goes into coutry.
     */
    public static AuthInfo mLocationInfo;
    /**
     * Most recent exception from onExceptionCaught; it is never reset here, so onChannelInActive
     * reports whatever was last caught, or "unknown" if nothing has been caught yet.
     */
    public volatile Throwable lastCause;
    /**
     * Registers push-ack callbacks with the PushAckMonitor singleton; each callback builds one
     * record whose uid is the send time as a decimal string and whose taskid joins the task ids
     * with commas, so ["a","b"] gives "a,b".
     */
    public TrackCa() {
        PushAckMonitor.getInstance().setOnPushAckStatusChangedListener(new PushAckMonitor.PushAckStatusListener() {
            @Override
            public void onPushArrive(long sendTime, List<String> lstTaskId) {
                TrackPushLinkArrive arrive = new TrackPushLinkArrive();
                arrive.uid       = String.valueOf(sendTime);
                arrive.taskid    = TextUtils.join(",", lstTaskId);
                Trackers.getInstance().sendTrackData(arrive, "push_link_arrive", "quality", false);
            }

            @Override
            public void onRevAckResult(long sendTime, List<String> lstTaskId) {
                TrackPushLinkAck ack = new TrackPushLinkAck();
                ack.uid       = String.valueOf(sendTime);
                ack.taskid    = TextUtils.join(",", lstTaskId);
                Trackers.getInstance().sendTrackData(ack, "push_link_ack", "quality", false);
            }

            @Override
            public void onSendSynResult(long sendTime, List<String> lstTaskId, int rescode, Throwable err) {
                TrackPushLinkSyn syn = new TrackPushLinkSyn();
                syn.uid       = String.valueOf(sendTime);
                syn.taskid    = TextUtils.join(",", lstTaskId);
                syn.stat = String.valueOf(rescode);
                syn.cause  = TrackCa.getCause(err);
                Trackers.getInstance().sendTrackData(syn, "push_link_syn", "quality", false);
            }
        });
    }

    /**
     * Builds "<fully qualified class name>-<message>", so an IOException with message "reset"
     * gives "java.io.IOException-reset"; a null message becomes "-null" through string
     * concatenation, and a null throwable gives "unknown".
     */
    public static String getCause(Throwable throwable) {
        return throwable == null ? "unknown" :
                (throwable.getClass().getName() + "-" + throwable.getMessage());
    }

    /**
     * Asks ConnectivityManager for the active network through the InKeConnFacade context; it
     * returns FAILURE ("1") when one exists and is connected, and SUCCESS ("0") when there is none
     * or it is not connected, which agrees with the "1 smooth, 0 not" note at the conn-break call
     * site.
     */
    public static String getConnStat() {
        ConnectivityManager mConnMgr = (ConnectivityManager) InKeConnFacade.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnMgr.getActiveNetworkInfo();
        return info != null && info.isConnected() ? FAILURE : SUCCESS;
    }

    /**
     * Server address of the launcher's current connection; if there is no connection, or it
     * reports no connected server, this returns Address("", 0), so records get an empty host and
     * port "0".
     */
    public static Address getConnectedAddress() {
        return java.util.Optional.ofNullable(InKeConnFacade.getInstance().getLauncher().getConnection())
                .map(Connection::getConnectedServer)
                .orElseGet(() -> new Address("", 0));
    }

    /**
     * Formats the unsigned 16-bit code as lowercase hex without padding, so 255 gives "0xff" and
     * 4096 gives "0x1000".
     */
    public static String getCause(UInt16 code) {
        return "0x" + Integer.toHexString(code.unsignedValue());
    }

    /**
     * Returns true and remembers the cause when it differs from the previously recorded one;
     * failures with causes A, A, B, A send records for the first A, for B and for the last A, but
     * skip the second A. The comparison uses hashCode values, not the strings themselves.
     */
    public static boolean shouldTrackConnectFailed(String cause) {
        int id = cause.hashCode();
        boolean ignore = (id == lastCauseId);
        if (!ignore) {
            lastCauseId = id;
        }
        return !ignore;
    }

    /**
     * Overloads that turn ports, costs and packet header fields into the string fields of records.
     */
    public static String str(long num) {
        return String.valueOf(num);
    }

    public static String str(int num) {
        return String.valueOf(num);
    }

    /**
     * The connect duration is fed to the evaluator as an RTT sample before the quality snapshot is
     * read, so the reported scores already include this connect.
     */
    @Override
    public void onConnectSuccess(Address address, long duration) {
        TrackLinkCaConnect connect = new TrackLinkCaConnect();
        connect.stat = SUCCESS;
        connect.host = address.host;
        connect.port = str(address.port);
        connect.cost = str(duration);
        // On success the cause is empty, whereas failure records always get a non-empty cause from
        // getCause.
        connect.cause = "";
        connect.conn_state = getConnStat();
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(duration));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        connect.net_status = netQuality.getNetQualityString();
        connect.net_score = String.valueOf(netQuality.delayScore);
        connect.stability_score = String.valueOf(netQuality.stabilityScore);
        connect.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(connect, "link_ca_connect", "quality", false);
    }

    /**
     * Invalid-address and no-network failures produce no record at all; other failures record an
     * empty host and port, and unlike a success their duration is not fed to the evaluator.
     */
    @Override
    public void onConnectFailed(Throwable err, long duration) {
        if (err instanceof InkeConnException.InvalidConnAddressException) {
            return;
        }
        if (err instanceof InkeConnException.NoNetWorkException) {
            return;
        }
        TrackLinkCaConnect connect = new TrackLinkCaConnect();
        connect.stat = FAILURE;
        connect.host = ""; //没明确的连哪个ip
        connect.port = "";
        connect.cost = str(duration);
        connect.cause = getCause(err);
        connect.conn_state = getConnStat();
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        connect.net_status = netQuality.getNetQualityString();
        connect.net_score = String.valueOf(netQuality.delayScore);
        connect.stability_score = String.valueOf(netQuality.stabilityScore);
        connect.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        // Because of the hash check, a run of failures with the same cause is reported once.
        if (shouldTrackConnectFailed(connect.cause)) {
            Trackers.getInstance().sendTrackData(connect, "link_ca_connect", "quality", false);
        }
    }

    /**
     * Pass-through callbacks (cancel, active, read, shutdown and connect start) only notify
     * ChannelEvents with this listener as the source and record nothing.
     */
    @Override
    public void onConnectCanceled(Address address, long duration) {
        ChannelEvents.notifyConnectCanceled(this, address, duration);
    }

    @Override
    public void onChannelActive() {
        ChannelEvents.notifyChannelActive(this);
    }

    /**
     * Reports a break using the address still known to the launcher, which becomes host "" and
     * port "0" once the connection is gone, together with the cause from lastCause.
     */
    @Override
    public void onChannelInActive() {
        Address address = getConnectedAddress();
        {
            TrackLinkCaConnBreak connBreak = new TrackLinkCaConnBreak();
            connBreak.host = address.host;
            connBreak.port = str(address.port);
            connBreak.conn = "ca";
            connBreak.cause = getCause(lastCause);
            connBreak.conn_state = getConnStat(); //1通畅,0不通畅
            NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
            connBreak.net_status = netQuality.getNetQualityString();
            connBreak.net_score = String.valueOf(netQuality.delayScore);
            connBreak.stability_score = String.valueOf(netQuality.stabilityScore);
            connBreak.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
            Trackers.getInstance().sendTrackData(connBreak, "link_ca_conn_break", "quality", false);
        }
    }

    @Override
    public void onChannelRead(Packet packet) {
        ChannelEvents.notifyChannelRead(this, packet);
    }

    @Override
    public void onShutdown() {
        ChannelEvents.notifyShutdown(this);
    }

    /**
     * Only stores the exception; onChannelInActive reports it later.
     */
    @Override
    public void onExceptionCaught(Throwable throwable) {
        lastCause = throwable;
    }

    @Override
    public void onConnectStart() {
        ChannelEvents.notifyConnectStart(this);
    }

    /**
     * The stat comes from event.success, and the cost is fed to the evaluator as an RTT sample
     * before the snapshot, as in onConnectSuccess.
     */
    private void trackHandshake(HandshakeEvent event) {
        TrackLinkCaHandshake hs = new TrackLinkCaHandshake();
        hs.stat = event.success ? SUCCESS : FAILURE;
        {
            Address address = getConnectedAddress();
            hs.host = address.host;
            hs.port = str(address.port);
        }
        hs.cost = str(event.cost);
        hs.cause = getCause(event.cause);
        hs.conn_state = getConnStat();
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(event.cost));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        hs.net_status = netQuality.getNetQualityString();
        hs.net_score = String.valueOf(netQuality.delayScore);
        hs.stability_score = String.valueOf(netQuality.stabilityScore);
        hs.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(hs, "link_ca_handshake", "quality", false);
    }

    /**
     * With no measured cost, this records a fixed "10000" with cause "timeout" and feeds the same
     * 10000 as a double RTT sample into the evaluator before reading the snapshot.
     */
    private void trackHandshakeTimeout() {
        TrackLinkCaHandshake hs = new TrackLinkCaHandshake();
        hs.stat = FAILURE;
        {
            Address address = getConnectedAddress();
            hs.host = address.host;
            hs.port = str(address.port);
        }
        hs.cost = "10000";
        hs.cause = "timeout";
        hs.conn_state = getConnStat();
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10*1000.));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        hs.net_status = netQuality.getNetQualityString();
        hs.net_score = String.valueOf(netQuality.delayScore);
        hs.stability_score = String.valueOf(netQuality.stabilityScore);
        hs.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(hs, "link_ca_handshake", "quality", false);
    }

    /**
     * Same shape as trackHandshake, applied to login results and sent as "link_ca_login".
     */
    private void trackUaLogin(LoginEvent event) {
        TrackLinkCaLogin login = new TrackLinkCaLogin();
        login.stat = event.success ? SUCCESS : FAILURE;
        {
            Address address = getConnectedAddress();
            login.host = address.host;
            login.port = str(address.port);
        }
        login.cost = str(event.cost);
        login.cause = getCause(event.cause);
        login.conn_state = getConnStat();
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(event.cost));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        login.net_status = netQuality.getNetQualityString();
        login.net_score = String.valueOf(netQuality.delayScore);
        login.stability_score = String.valueOf(netQuality.stabilityScore);
        login.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(login, "link_ca_login", "quality", false);
    }

    /**
     * Mirrors trackHandshakeTimeout for logins: fixed "10000" cost, "timeout" cause, and a 10000
     * RTT sample.
     */
    private void trackUaLoginTimeout() {
        TrackLinkCaLogin login = new TrackLinkCaLogin();
        login.stat = FAILURE;
        {
            Address address = getConnectedAddress();
            login.host = address.host;
            login.port = str(address.port);
        }
        login.cost = "10000";
        login.cause = "timeout";
        login.conn_state = getConnStat();
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10 * 1000.));
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        login.net_status = netQuality.getNetQualityString();
        login.net_score = String.valueOf(netQuality.delayScore);
        login.stability_score = String.valueOf(netQuality.stabilityScore);
        login.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(login, "link_ca_login", "quality", false);
    }

    /**
     * event.action picks the record type: the subscribe action yields a subscribe record and any
     * other action an unsubscribe record. The cause is the result code in hex through
     * getCause(UInt16), and neither branch updates RTT or adds quality fields.
     */
    private void trackSubscribe(SubscribeResultEvent event) {
        Address address = getConnectedAddress();
        if (event.action == Subscriber.SUBSCRIBE_ACTION) {
            //打点 订阅事件
            TrackLinkCaSubscribe trackEvent = new TrackLinkCaSubscribe();
            trackEvent.stat = event.success ? SUCCESS : FAILURE;
            trackEvent.host = address.host;
            trackEvent.port = str(address.port);
            trackEvent.cost = str(event.elapsed);
            trackEvent.cause = getCause(event.code);
            trackEvent.conn_state = getConnStat();
            Trackers.getInstance().sendTrackData(trackEvent, "link_ca_subscribe", "quality", false);
        } else {
            //打点 去订阅事件
            TrackLinkCaUnsubscribe trackEvent = new TrackLinkCaUnsubscribe();
            trackEvent.stat = event.success ? SUCCESS : FAILURE;
            trackEvent.host = address.host;
            trackEvent.port = str(address.port);
            trackEvent.cost = str(event.elapsed);
            trackEvent.cause = getCause(event.code);
            trackEvent.conn_state = getConnStat();
            Trackers.getInstance().sendTrackData(trackEvent, "link_ca_unsubscribe", "quality", false);
        }
    }

    /**
     * Always records a subscribe failure with the fixed "10000" cost and a "timeout" cause; no
     * quality fields are set and the evaluator is not touched.
     */
    private void trackSubscribeTimeout() {
        Address address = getConnectedAddress();
        TrackLinkCaSubscribe login = new TrackLinkCaSubscribe();
        login.stat = FAILURE;
        login.host = address.host;
        login.port = str(address.port);
        login.cost = "10000";
        login.cause = "timeout";
        login.conn_state = getConnStat();
        Trackers.getInstance().sendTrackData(login, "link_ca_subscribe", "quality", false);
    }

    /**
     * Shared by decrypt and decompress failures; it copies the packet's cmd, seq, version, result
     * code and body length as unsigned decimal strings, so the record identifies which packet
     * could not be processed.
     */
    private void trackMsgParseFail(Packet packet, Throwable err) {
        TrackLinkCaParseFail msgFail = new TrackLinkCaParseFail();
        Address address = getConnectedAddress();
        msgFail.host = address.host;
        msgFail.port = str(address.port);
        msgFail.cmd = str(packet.cmd.unsignedValue());
        msgFail.seq = str(packet.seq.unsignedValue());
        msgFail.version = str(packet.version.unsignedValue());
        msgFail.rescode = str(packet.resultCode.unsignedValue());
        msgFail.body_len = str(packet.bodyLength.unsignedValue());
        msgFail.cause = getCause(err);
        msgFail.conn_state = getConnStat();
        NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
        msgFail.net_status = netQuality.getNetQualityString();
        msgFail.net_score = String.valueOf(netQuality.delayScore);
        msgFail.stability_score = String.valueOf(netQuality.stabilityScore);
        msgFail.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(msgFail, "link_ca_parse_fail", "quality", false);
    }

    /**
     * Dispatches by runtime type in a fixed order; the first matching instanceof wins, and events
     * of any other type are ignored.
     */
    @Override
    public void onUserEvent(Object event) {
        if (event instanceof HandshakeEvent) {
            trackHandshake((HandshakeEvent) event);
        } else if (event instanceof LoginEvent) {
            trackUaLogin((LoginEvent) event);
        } else if (event instanceof PacketDecryptor.DecryptFailure) {
            PacketDecryptor.DecryptFailure failure = (PacketDecryptor.DecryptFailure) event;
            trackMsgParseFail(failure.packet, failure.cause);
        } else if (event instanceof PacketDecompressor.DecompressFailure) {
            PacketDecompressor.DecompressFailure failure = (PacketDecompressor.DecompressFailure) event;
            trackMsgParseFail(failure.packet, failure.cause);
        } else if (event instanceof TimeoutEvent) {
            TimeoutEvent evt = (TimeoutEvent) event;
            // Id 0 leads to the handshake timeout record, 1 to the login one and 2 to the
            // subscribe one; any other id records nothing.
            switch (evt.id) {
                case 0: {
                    trackHandshakeTimeout();
                    break;
                }
                case 1: {
                    trackUaLoginTimeout();
                    break;
                }
                case 2: {
                    trackSubscribeTimeout();
                    break;
                }
            }
        } else if (event instanceof SubscribeResultEvent) {
            trackSubscribe((SubscribeResultEvent) event);
        } else if (event instanceof HeartbeatEvent) {
            HeartbeatEvent evt = (HeartbeatEvent) event;
            // Every heartbeat RTT feeds the evaluator, but only when Math.random() returns at most
            // 0.01 is a record built, so roughly one heartbeat in a hundred is reported.
            IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(evt.rtt));
            double dice = Math.random();
            if (dice <= 0.01) {
                TrackLinkCaConnRtt heartbeatRtt = new TrackLinkCaConnRtt();
                heartbeatRtt.rtt = String.valueOf(evt.rtt);
                //位置信息
                AuthInfo mInfo = mLocationInfo;
                if (mInfo != null) {
                    heartbeatRtt.coutry = mInfo.userId;
                }

                NetQualityReport netQuality = IkNetQualityEvaluator.getInstance().getNetQuality();
                heartbeatRtt.net_status = netQuality.getNetQualityString();
                heartbeatRtt.net_score = String.valueOf(netQuality.delayScore);
                heartbeatRtt.stability_score = String.valueOf(netQuality.stabilityScore);
                heartbeatRtt.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
                Trackers.getInstance().sendTrackData(heartbeatRtt, "link_ca_conn_rtt", "quality", false);
            }
        } else if (event instanceof ResultInfo) {
            // Backup result: code is "200" on success and the subscribeId otherwise, and msg_count
            // carries info.code as a decimal string.
            ResultInfo info = (ResultInfo) event;
            TrackLinkCaBackup backup = new TrackLinkCaBackup();
            backup.cost = String.valueOf(info.elapsed);
            backup.code = info.success ? "200" : info.subscribeId;
            backup.conn_state = getConnStat();
            backup.msg_count = String.valueOf(info.code);
            Trackers.getInstance().sendTrackData(backup, "link_ca_backup", "quality", false);
        }
    }

}
