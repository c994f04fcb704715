/*
 * Sends commands and packets over one active channel of a connection, chosen by comparing the
 * current network delay score with per-channel thresholds from SendStrategyConfigManager. Each
 * send overload first selects a channel, and with none active it reports failure 2002 through the
 * callback and returns null. Otherwise, when the command is SYNC, it adds the local max-id header
 * taken from the UniqueHelper built around the given IdUnique, then hands the data to the channel.
 */
package com.wellara.luban.comm.conn.conn.action.send;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.channel.msg.callback.InKeChannelSendCallback;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.conn.action.unique.UniqueHelper;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt8;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.uniq.IdUnique;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.NetQualityReport;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendStrategy {
    
    private static final String TAG = "SendStrategy";
    
    private final UniqueHelper uniqueHelper;
    
    public SendStrategy(IdUnique idUnique) {
    
        this.uniqueHelper = new UniqueHelper(idUnique);
    }
    
    // ============================= 重载发送方法 =============================
    public InKeConnPacket send(Connection connection, UInt16 cmd, InKeChannelSendCallback callback) {
        InKeConnChannel channel = selectOutboundChannel(connection);
        if (channel != null) {
            // A fresh header object is used, so a non-SYNC command goes out with empty headers and
            // SYNC carries only max-id, if one exists.
            JSONObject headers = new JSONObject();
            addLocalMaxId(cmd, headers);
            return channel.send(cmd, new byte[0], headers, callback);
        } else {
            // With no active channel, the callback gets code 2002 and the caller gets null instead
            // of a packet; the other overloads behave the same way.
            InKeChannelSendCallback.callFailed(callback, 2002, "send msg failed, no active channel");
            return null;
        }
    }
    
    
    public InKeConnPacket send(Connection connection, UInt16 cmd, JSONObject body, InKeChannelSendCallback callback) {
        InKeConnChannel channel = selectOutboundChannel(connection);
        if (channel != null) {
            JSONObject headers = new JSONObject();
            addLocalMaxId(cmd, headers);
            return channel.send(cmd, body, headers, callback);
        } else {
            InKeChannelSendCallback.callFailed(callback, 2002, "send msg failed, no active channel");
            return null;
        }
    }
    
    public InKeConnPacket send(Connection connection, UInt16 cmd, byte[] payload, JSONObject headers, InKeChannelSendCallback callback) {
        InKeConnChannel channel = selectOutboundChannel(connection);
        if (channel != null) {
            // For SYNC the caller's own headers object is changed in place before the channel sees
            // it.
            addLocalMaxId(cmd, headers);
            return channel.send(cmd, payload, headers, callback);
        } else {
            InKeChannelSendCallback.callFailed(callback, 2002, "send msg failed, no active channel");
            return null;
        }
    }
    
    public InKeConnPacket send(Connection connection, UInt16 cmd, UInt8 seq, JSONArray key, String headers, InKeChannelSendCallback callback) {
        InKeConnChannel channel = selectOutboundChannel(connection);
        if (channel != null) {
            // These headers are a JSON string, so the string variant of addLocalMaxId returns the
            // text that is actually sent.
            return channel.send(cmd, seq, key, addLocalMaxId(cmd, headers), callback);
        } else {
            InKeChannelSendCallback.callFailed(callback, 2002, "send msg failed, no active channel");
            return null;
        }
    }
    
    public void send(Connection connection, InKeConnPacket packet, InKeChannelSendCallback callback) {
        InKeConnChannel channel = selectOutboundChannel(connection);
        if (channel != null) {
            // For SYNC the packet's own headers are rewritten, and this overload returns nothing
            // to the caller.
            addLocalMaxId(packet);
            channel.send(packet, callback);
        } else {
            InKeChannelSendCallback.callFailed(callback, 2002, "send msg failed, no active channel");
        }
    }
    
    // ============================= 以下方法用于在 SYNC 的时候添加 max-id =============================
    private void addLocalMaxId(InKeConnPacket packet) {
        UInt16 cmd = packet.cmd;
        if (Cmd.SYNC.equals(cmd)) {
            uniqueHelper.addLocalMaxId(packet);
        }
    }
    
    private void addLocalMaxId(UInt16 cmd, JSONObject headers) {
        if (Cmd.SYNC.equals(cmd)) {
            uniqueHelper.addLocalMaxId(headers);
        }
    }
    
    /**
     * Null or empty text starts from an empty object. If the text is not valid JSON, the exception
     * is printed and the original string is returned unchanged, as for any non-SYNC command.
     */
    private String addLocalMaxId(UInt16 cmd, String headers) {
        if (Cmd.SYNC.equals(cmd)) {
            try {
                JSONObject json;
                if (TextUtils.isEmpty(headers)) {
                    json = new JSONObject();
                } else {
                    json = new JSONObject(headers);
                }
                uniqueHelper.addLocalMaxId(json);
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return headers;
    }
    
    // ============================= 发送策略逻辑 =============================
    
    /**
     * 根据当前网络状态选择位于管道中的一条可用长连接
     * 优先选择配置的分数阈值高于当前延迟分数且最接近的连接，否则取第一条可用连接
     */
    private InKeConnChannel selectOutboundChannel(Connection connection) {
        // 获取激活的连接
        Map<String, InKeConnChannel> pool = connection.getChannelPool().getAllActive();
        if (pool.isEmpty()) {
            ConnLog.w(TAG, "send msg failed, no active channels");
            return null;
        }
        NetQualityReport report = IkNetQualityEvaluator.getInstance().getNetQuality();
        // Worked case: delay score 30 with thresholds A=50, B=40, C=20 and D unset; only A and B
        // exceed 30, and B is kept as the smaller. With score 60 none qualifies and the fallback
        // below applies.
        int minValidScoreLevel = Integer.MAX_VALUE;
        int currentScoreLevel = report.delayScore;
        InKeConnChannel selectedChannel = null;
        String targetChannelName = null;
        // 目标为寻找比currentScoreLevel更大的策略，同时大得最少
        for (String channel : pool.keySet()) {
            // Channels with an empty name never take part, and neither do those with a negative
            // threshold, which includes the unset default of -1.
            if (TextUtils.isEmpty(channel)) {
                continue;
            }
            int scoreLevelInStrategy = SendStrategyConfigManager.getInstance().getScoreThreshold(channel);
            if (scoreLevelInStrategy < 0) {
                // 表示策略中没有对此连接的设置，直接跳过
                continue;
            }
            // Both comparisons are strict: a threshold equal to the current score is not chosen,
            // and of two equal thresholds the first one iterated stays.
            if (currentScoreLevel < scoreLevelInStrategy && scoreLevelInStrategy < minValidScoreLevel) {
                minValidScoreLevel = scoreLevelInStrategy;
                targetChannelName = channel;
            }
        }
        Iterator<InKeConnChannel> iterator = pool.values().iterator();
        // Without a match, the first channel the map's iteration yields is used; the pool was
        // checked above to be non-empty.
        if (TextUtils.isEmpty(targetChannelName)) {
            if (iterator.hasNext()) {
                selectedChannel = iterator.next();
            }
        } else {
            selectedChannel = pool.get(targetChannelName);
        }
        return selectedChannel;
    }
}
