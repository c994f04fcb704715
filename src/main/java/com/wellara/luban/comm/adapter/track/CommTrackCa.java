/*
 * Turns connection, subscription, timeout, config-refresh and push callbacks into tracking records
 * and reports them. Connect, subscribe and unsubscribe records go through the filtered sender,
 * tagged with a channel type. Backup, config-refresh and push records go straight to the shared
 * Trackers instance, mostly with fixed event names. Connect records also carry the active channel
 * types read through the manager and scores from the network quality evaluator. Repeated connect
 * failures for one channel type are held back by remembering a hash of the last reported cause.
 */
package com.wellara.luban.comm.adapter.track;

import android.text.TextUtils;

import com.wellara.luban.comm.adapter.config.event.ConfigPrimeRefreshFailedEvent;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaBackup;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnect;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaSubscribe;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaUnsubscribe;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkConfigPrimeRefreshFailed;
import com.wellara.luban.comm.adapter.track.entity.TrackPushLinkAck;
import com.wellara.luban.comm.adapter.track.entity.TrackPushLinkArrive;
import com.wellara.luban.comm.adapter.track.entity.TrackPushLinkSyn;
import com.wellara.luban.comm.adapter.track.sender.TrackLinkCaFilter;
import com.wellara.luban.comm.adapter.track.sender.TrackLinkCaSender;
import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectFailedEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectSuccessEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectFailResult;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.status.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.util.NetworkUtils;
import com.wellara.luban.comm.conn.core.util.time.TimeoutEvent;
import com.wellara.luban.comm.conn.push.OnPushAckStatusChangedListener;
import com.wellara.luban.comm.conn.subscribe.SubscribeRequest;
import com.wellara.luban.comm.conn.subscribe.event.HttpBackMsgCountEvent;
import com.wellara.luban.comm.conn.subscribe.event.SubscribeResultEvent;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;
import com.quavatro.ingkee.tracker.Trackers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import static com.wellara.luban.comm.adapter.track.TrackUtils.str;

public class CommTrackCa implements ConnStateObserver, OnPushAckStatusChangedListener {

  /**
   * Used only to look up the active channels listed in connect records.
   */
  private final LuBanCommManager mLuBanCommManager;
  /**
   * Every connect, subscribe and unsubscribe record passes through this sender, together with its
   * channel type.
   */
  private final TrackLinkCaSender mTrackLinkCaSender = new TrackLinkCaSender(new TrackLinkCaFilter());
  /**
   * Maps a channel type to the hash of the last connect-failure cause reported for it. Only
   * shouldTrackConnectFailed reads or writes it, and entries are never removed.
   */
  private final ConcurrentHashMap<String, Integer> mLastConnectFailedCause = new ConcurrentHashMap<>();

  public CommTrackCa(LuBanCommManager mLuBanCommManager) {
    this.mLuBanCommManager = mLuBanCommManager;
  }

  @Override
  public void onUserEvent(Object event) {
    if (event instanceof ConfigPrimeRefreshFailedEvent) {
      ConfigPrimeRefreshFailedEvent failedEvent = (ConfigPrimeRefreshFailedEvent)event;
      trackConfigPrimeRefreshFailed(failedEvent);
    }  else if (event instanceof HttpBackMsgCountEvent) {
      HttpBackMsgCountEvent countEvent = (HttpBackMsgCountEvent) event;
      trackHttpSubscribeBackup(countEvent);
    } else if (event instanceof SubscribeResultEvent) {
      SubscribeResultEvent resultEvent = (SubscribeResultEvent) event;
      trackSubscribe(resultEvent);
    } else if (event instanceof TimeoutEvent) {
      TimeoutEvent timeoutEvent = (TimeoutEvent) event;

      int code = timeoutEvent.code;
      String channelType = timeoutEvent.type;
      ConnSocketAddress address = timeoutEvent.address;
      if (code == 2) {
        // 订阅超时统计
        trackSubscribeTimeout(channelType, address);
      } else if (code == 3) {
        // 取消订阅统计
        trackUnSubscribeTimeout(channelType, address);
      }
    }
  }


  @Override
  public void onChannelConnectSuccess(ChannelConnectSuccessEvent event) {
    // successRecord may be null. The record is then still sent, but host, port, cost and refresh
    // time are empty strings.
    ConnSocketAddress connSocketAddress = event.successRecord == null ? null : event.successRecord.address;

    TrackLinkCaConnect connectEntity = new TrackLinkCaConnect();
    connectEntity.stat = TrackUtils.SUCCESS;
    connectEntity.host = connSocketAddress == null ? "" : connSocketAddress.ip;
    connectEntity.port = connSocketAddress == null ? "" : str(connSocketAddress.port);
    connectEntity.cost = event.successRecord == null ? "" : str(event.successRecord.cost);
    connectEntity.cause = "";
    connectEntity.conn_state = TrackUtils.getConnStat();
    connectEntity.address_refresh_time = connSocketAddress == null ? "" : str(connSocketAddress.createTime);

    List<ConnectFailResult> failedRecords = event.failedRecords;
    // These are the addresses that failed before the successful one. Each record's address is read
    // without a null check, so each record must carry one.
    if (failedRecords != null) {
      for (ConnectFailResult record : failedRecords) {
        TrackLinkCaConnect.IpPortConnectResult result = new TrackLinkCaConnect.IpPortConnectResult();
        ConnSocketAddress address = record.address;
        result.host = address.ip;
        result.port = str(address.port);
        result.address_refresh_time = str(address.createTime);
        result.cost = str(record.cost);
        result.cause = TrackUtils.getCause(record.cause);

        connectEntity.other_failed_addrs.add(result);
      }
    }
    // TrackUtils returns an empty list when there is no client or connection, so the record then
    // lists no active channels.
    connectEntity.active = new ArrayList<>();
    List<InKeConnChannel> activeChannel = TrackUtils.getActiveChannel(mLuBanCommManager);
    for (InKeConnChannel channel : activeChannel) {
      if (channel != null) {
        connectEntity.active.add(channel.getType());
      }
    }

    // 手动上报 RTT 到网络质量评估器
    if (event.successRecord != null) {
      // The RTT sample is fed in before getNetQuality so that the scores read below already
      // include this connect's cost.
      TcpRttReport tcpRttReport = new TcpRttReport(event.successRecord.cost);
      IkNetQualityEvaluator.getInstance().updateRttReport(tcpRttReport);
    }
    NetQualityReport netQualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
    connectEntity.net_status = netQualityReport.getNetQualityString();
    connectEntity.net_score = String.valueOf(netQualityReport.delayScore);
    connectEntity.stability_score = String.valueOf(netQualityReport.stabilityScore);
    connectEntity.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
    // The record is tagged with the event's channel type, not with the type of any individual
    // record.
    mTrackLinkCaSender.sendTrackData(connectEntity, event.channelType);
  }

  @Override
  public void onChannelConnectFailed(ChannelConnectFailedEvent event) {
    List<ConnectFailResult> failedRecords = event.failedRecords;
    if (failedRecords == null || failedRecords.isEmpty()) {
      return;
    }

    ConnectFailResult connectFailedRecord = failedRecords.get(0);
    int N = failedRecords.size();
    List<ConnectFailResult> other_failed_addrs = N > 1 ? failedRecords.subList(1, N) : null;

    // A failure whose primary cause is an invalid address produces no record at all.
    if (connectFailedRecord.cause instanceof InkeConnException.InvalidConnAddressException) {
      return;
    }
      boolean isNoNetException;
      // Reporting is skipped only when the primary cause and every non-null other cause are
      // NoNetWorkException. For example, if the primary has no network but the second record timed
      // out, isNoNetException becomes false and the failure is reported.
      if (connectFailedRecord.cause instanceof InkeConnException.NoNetWorkException) {
          isNoNetException = true;
          if (other_failed_addrs != null) {
              for (ConnectFailResult result : other_failed_addrs) {
                  if (result != null && !(result.cause instanceof InkeConnException.NoNetWorkException)) {
                      isNoNetException = false;
                      break;
                  }
              }
          }

      } else {
          isNoNetException = false;
      }
      if (isNoNetException) {
      return;
    }

    TrackLinkCaConnect connectEntity = new TrackLinkCaConnect();
    ConnSocketAddress address = connectFailedRecord.address;
    connectEntity.stat = TrackUtils.FAILURE;
    connectEntity.host = address.ip;
    connectEntity.port = str(address.port);
    connectEntity.cost = str(connectFailedRecord.cost);
    connectEntity.cause = TrackUtils.getCause(connectFailedRecord.cause);
    connectEntity.conn_state = TrackUtils.getConnStat();
    connectEntity.address_refresh_time = str(address.createTime);

    if (other_failed_addrs != null) {
      for (ConnectFailResult record : other_failed_addrs) {
        ConnSocketAddress refresh_address = record.address;
        TrackLinkCaConnect.IpPortConnectResult result = new TrackLinkCaConnect.IpPortConnectResult();
        result.host = refresh_address.ip;
        result.port = str(refresh_address.port);
        result.address_refresh_time = str(refresh_address.createTime);
        result.cost = str(record.cost);
        result.cause = TrackUtils.getCause(record.cause);

        connectEntity.other_failed_addrs.add(result);
      }
    }

    connectEntity.active = new ArrayList<>();
    List<InKeConnChannel> activeChannel = TrackUtils.getActiveChannel(mLuBanCommManager);
    for (InKeConnChannel channel : activeChannel) {
      if (channel != null) {
        connectEntity.active.add(channel.getType());
      }
    }

    // No RTT sample is fed in on failure, so these scores come from earlier samples only.
    NetQualityReport netQualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
    connectEntity.net_status = netQualityReport.getNetQualityString();
    connectEntity.net_score = String.valueOf(netQualityReport.delayScore);
    connectEntity.stability_score = String.valueOf(netQualityReport.stabilityScore);
    connectEntity.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
    // The full record is built before this check and is simply dropped when the cause repeats. The
    // primary record's type is used both for the repeat check and as the sender tag.
    if (shouldTrackConnectFailed(connectFailedRecord.type, connectFailedRecord.cause)) {
      mTrackLinkCaSender.sendTrackData(connectEntity, connectFailedRecord.type);
    }
  }

  private void trackSubscribe(SubscribeResultEvent event) {
    // Only ACTION_SUBSCRIBE builds a subscribe record, and any other action value is reported as
    // an unsubscribe. On failure, the cause is the hex form of resCode.
    if (event.action == SubscribeRequest.ACTION_SUBSCRIBE) {
      TrackLinkCaSubscribe subscribe = new TrackLinkCaSubscribe();
      subscribe.stat = event.success ? TrackUtils.SUCCESS : TrackUtils.FAILURE;
      subscribe.host = event.host;
      subscribe.port = event.port;
      subscribe.cost = str(event.cost);
      subscribe.cause = event.success ? "" : TrackUtils.getCause(event.resCode);
      subscribe.conn_state = TrackUtils.getConnStat();

      mTrackLinkCaSender.sendTrackData(subscribe, event.type);
    } else {
      TrackLinkCaUnsubscribe unsubscribe = new TrackLinkCaUnsubscribe();
      unsubscribe.stat = event.success ? TrackUtils.SUCCESS : TrackUtils.FAILURE;
      unsubscribe.host = event.host;
      unsubscribe.port = event.port;
      unsubscribe.cost = str(event.cost);
      unsubscribe.cause = event.success ? "" : TrackUtils.getCause(event.resCode);
      unsubscribe.conn_state = TrackUtils.getConnStat();

      mTrackLinkCaSender.sendTrackData(unsubscribe, event.type);
    }
  }

  private void trackHttpSubscribeBackup(HttpBackMsgCountEvent event) {
    // Sent directly through Trackers as link_ca_backup rather than through the filtered sender. On
    // success the code field is "200", and on failure it holds the error message instead.
    TrackLinkCaBackup backup = new TrackLinkCaBackup();
    backup.cost = String.valueOf(event.cost);
    backup.code = event.success ? "200" : event.errorMsg;
    backup.conn_state = TrackUtils.getConnStat();
    backup.msg_count = String.valueOf(event.msgCount);

    Trackers.getInstance().sendTrackData(backup, "link_ca_backup", "quality", false);
  }

  private void trackSubscribeTimeout(String channelType, ConnSocketAddress address) {
    // Called for a timeout event with code 2. It requires a non-null address, and it reports fixed
    // cost and cause strings instead of a measured value.
    TrackLinkCaSubscribe subscribe = new TrackLinkCaSubscribe();
    subscribe.stat = TrackUtils.FAILURE;
    subscribe.host = address.ip;
    subscribe.port = str(address.port);
    subscribe.cost = "10000";
    subscribe.cause = "timeout";
    subscribe.conn_state = TrackUtils.getConnStat();

    mTrackLinkCaSender.sendTrackData(subscribe, channelType);
  }

  private void trackUnSubscribeTimeout(String channelType, ConnSocketAddress address) {
    // Same as the subscribe timeout, but for code 3, and it produces an unsubscribe record.
    TrackLinkCaUnsubscribe unsubscribe = new TrackLinkCaUnsubscribe();
    unsubscribe.stat = TrackUtils.FAILURE;
    unsubscribe.host = address.ip;
    unsubscribe.port = str(address.port);
    unsubscribe.cost = "10000";
    unsubscribe.cause = "timeout";
    unsubscribe.conn_state = TrackUtils.getConnStat();

    mTrackLinkCaSender.sendTrackData(unsubscribe, channelType);
  }


  private void trackConfigPrimeRefreshFailed(ConfigPrimeRefreshFailedEvent event) {

    int iKBaseNetworkCode = event.iKBaseNetworkCode;
    int dmError = event.dmError;
    String failedMsg = event.failedMsg;
    int statusCode = event.statusCode;

    TrackLinkConfigPrimeRefreshFailed track = new TrackLinkConfigPrimeRefreshFailed();
    track.failed_cause = failedMsg;
    track.status_code = statusCode;
    track.error_code = dmError;

    if (!NetworkUtils.hasConnection(true)) {
      track.failed_code = 1000;
    }
    else if (iKBaseNetworkCode == 1001
        || iKBaseNetworkCode == 1004
        || iKBaseNetworkCode == 1005) {
      track.failed_code = 1001;
    }
    else if (iKBaseNetworkCode == 1003) {
      track.failed_code = 1003;
    }
    // other
    else {
      // Otherwise the status and dmError codes decide. For example, a connected device with base
      // code 0, status 200 and dmError 0 gets 1003, while status 500 gets 1002.
      if (statusCode == 200 && dmError == 0) {
        track.failed_code = 1003;
      } else {
        track.failed_code = 1002;
      }
    }

    // Uses the single-argument send, so no explicit event name is passed here, unlike the other
    // direct sends.
    Trackers.getInstance().sendTrackData(track);
  }

  @Override
  public void onPushArrive(long uid, List<String> messageName) {
    TrackPushLinkArrive trackPushArrive = new TrackPushLinkArrive();
    trackPushArrive.uid = String.valueOf(uid);
    trackPushArrive.taskid = TextUtils.join(",", messageName);
    Trackers.getInstance().sendTrackData(trackPushArrive, "push_link_arrive", "quality", false);
  }

  @Override
  public void onSendSynResult(long uid, List<String> messageName, int result, Throwable cause) {
    TrackPushLinkSyn trackPushSubscriber = new TrackPushLinkSyn();
    trackPushSubscriber.uid = String.valueOf(uid);
    trackPushSubscriber.taskid = TextUtils.join(",", messageName);
    trackPushSubscriber.stat = String.valueOf(result);
    trackPushSubscriber.cause = result == 0 ? "" : TrackUtils.getCause(cause);
    Trackers.getInstance().sendTrackData(trackPushSubscriber, "push_link_syn", "quality", false);
  }

  @Override
  public void onRevAckResult(long uid, List<String> messageName) {
    TrackPushLinkAck trackPushLinkAck = new TrackPushLinkAck();
    trackPushLinkAck.uid = String.valueOf(uid);
    trackPushLinkAck.taskid = TextUtils.join(",", messageName);
    Trackers.getInstance().sendTrackData(trackPushLinkAck, "push_link_ack", "quality", false);
  }


  /**
   * Returns false for an empty type without recording it. Otherwise it reports a failure only when
   * its cause hash differs from the last hash stored for that type, then stores the new hash.
   */
  private boolean shouldTrackConnectFailed(String type, Throwable cause) {

    if (TextUtils.isEmpty(type)) return false;

    // A cause that wraps another is hashed by its toString; otherwise its message is hashed, and a
    // null message hashes as 0. cause itself must be non-null.
    int currentCauseHashCode = cause.getCause() != null ? cause.toString().hashCode() : cause.getMessage() == null ? 0 : cause.getMessage().hashCode();
    Integer lastCauseHashCode = mLastConnectFailedCause.get(type);
    // Only the latest hash per type is kept. So causes A, A, B, A for one type report A, B and A,
    // dropping only the second A. Different causes whose hashes collide also count as repeats.
    if (lastCauseHashCode != null && currentCauseHashCode == lastCauseHashCode) {
      return false;
    }
    mLastConnectFailedCause.put(type, currentCauseHashCode);
    return true;
  }
}
