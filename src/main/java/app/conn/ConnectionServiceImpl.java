/*
 * Implements NewConnectionService on top of the InKeConnFacade long connection, and forwards
 * messaging, subscription and observer calls to ConnectionFacade. init and
 * setConnRefreshConfigData build and connect the same facade setup, but they start config refresh
 * differently: init starts ConfigRefresher at once, while setConnRefreshConfigData only stores uid
 * and endpoint and needs a later startRefreshConfig. Observer registration and isAvailable read
 * the launcher's current Connection, and they do nothing or report false while none exists.
 */
package app.conn;

import android.app.Application;
import android.util.Log;

import com.wellara.conn.adapter.track.TrackCa;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.ingkee.atom.AtomManager;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.newimcomponent.domain.utils.GsonManager;
import com.obronix.common.newconnection.api.NewConnConfigRefreshExecutor;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.api.entity.ConnMessageEntity;

import app.connection2.Connection;
import app.facade.ConnectionFacade;
import app.refresh.ConfigRefresher;
import app.refresh.AppLogPrinter;
import app.net.protocol.ChannelListener;
import app.conn.constant.CommandIds;
import app.msg.ImMessageListener;
import net.welnezo.UInt32;
import lib.conn.core.ext.message.Message2;
import com.wellara.luban.comm.conn.extend.send.MsgCallback;
import app.startup.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionServiceImpl implements NewConnectionService {

    @Override
    public void init(long uid, Application application, String endpoint, ChannelListener channelListener) {
        IkNetQualityEvaluator.getInstance().init(application);
        {
            InKeConnFacade.InitBuilder builder = InKeConnFacade.getInstance().Builder();
            {
                // The uid becomes the connection session, wrapped as a UInt32.
                builder.setSession(UInt32.valueOf(uid));
                // This is passed as a supplier, so the default params are read from AtomManager
                // whenever the builder asks for them, not copied now.
                builder.setDefaultParams(() -> AtomManager.getInstance().getAtomModel().toHttpParams().toJson());
                builder.setLogger(new AppLogPrinter());
                // TrackCa is always added. The second interceptor is the caller's listener or,
                // when that is null, a ConnStateObserver that only logs.
                builder.addInterceptor(new TrackCa());
                if (channelListener != null) {
                    builder.addInterceptor(channelListener);
                } else {
                    builder.addInterceptor(new ConnStateObserver());
                }
            }
            // connect is the last builder call, after the session, params, logger and interceptors
            // are all set.
            builder.connect(application);
        }
        // Config refresh starts right after connecting, using the same endpoint and uid.
        ConfigRefresher.getInstance().start(application,endpoint, uid);
    }

    @Override
    public void setConnRefreshConfigData(Application application, long uid, String endpoint, ChannelListener channelListener) {

        IkNetQualityEvaluator.getInstance().init(application);
        {
            InKeConnFacade.InitBuilder builder = InKeConnFacade.getInstance().Builder();
            {
                builder.setSession(UInt32.valueOf(uid));
                builder.setDefaultParams(() -> AtomManager.getInstance().getAtomModel().toHttpParams().toJson());
                builder.setLogger(new AppLogPrinter());
                builder.addInterceptor(new TrackCa());
                if (channelListener != null) {
                    builder.addInterceptor(channelListener);
                } else {
                    builder.addInterceptor(new ConnStateObserver());
                }
            }
            builder.connect(application);
        }

        // Only stores uid and endpoint here; no refresh runs until startRefreshConfig is called.
        NewConnConfigRefreshExecutor.getInstance().setConnData(uid, endpoint);
    }

    @Override
    public void startRefreshConfig() {
        NewConnConfigRefreshExecutor.getInstance().startRefreshConfig();
    }


    @Override
    public void registerConnStateObserver(ChannelListener observer) {
        Connection dataSource = InKeConnFacade.getInstance().getLauncher().getConnection();
        // Returns silently while the launcher has no connection, so an observer registered too
        // early is dropped and must be registered again later.
        if (dataSource == null) return;
        dataSource.addListener2(observer);
    }

    @Override
    public void unRegisterConnStateObserver(ChannelListener observer) {
        Connection dataSource = InKeConnFacade.getInstance().getLauncher().getConnection();
        if (dataSource == null) return;
        dataSource.removeListener(observer);
    }

    @Override
    public void clearCache() {
        InKeConnFacade.getInstance().cleanCache();
    }

    @Override
    public boolean isAvailable() {
        // No connection object yet counts as unavailable and gives false.
        Connection dataSource = InKeConnFacade.getInstance().getLauncher().getConnection();
        if (dataSource != null) {
            return dataSource.isConnected();
        }
        return false;
    }

    @Override
    public void start(long uid) {
        ConnectionFacade.connectUser(uid);
    }

    @Override
    public void stop() {
        ConnectionFacade.disconnect();
    }


    @Override
    public void registerMsgDataCenterObserver(ImMessageListener observer) {
        // This overload passes empty strings for topic and type; the three-argument overload below
        // passes them through unchanged.
        ConnectionFacade.registerObserver("", "", observer);
    }

    @Override
    public void unregisterMsgDataCenterObserver(ImMessageListener observer) {
        ConnectionFacade.unregisterObserver(observer);
    }

    @Override
    public void send(JSONObject json) {
        // Sends with a null callback, so the result of the send is not reported.
        send(json, null);
    }

    @Override
    public void send(JSONObject json, MsgCallback callback) {
        Log.d("ContentValues", "要发送的长连接消息 sendJson: " + json);
        ConnectionFacade.sendMessage(json, callback);
    }

    @Override
    public void sendWithoutRetry(JSONObject json, MsgCallback callback) {
        Log.d("ContentValues", "要发送的长连接消息 sendWithoutRetry: " + json);

        // Builds a SEND_MSG Message2 and sends it directly through InKeConnFacade, not through
        // ConnectionFacade.sendMessage as the other send does.
        Message2.Builder builder = Message2.newBuilder(CommandIds.SEND_MSG, json);
        builder.callback(callback);

        Message2 message = builder.build();

        InKeConnFacade.getInstance().send(message);
    }

    @Override
    public void syncHistoryMsg(String session) {
        ConnectionFacade.syncHistory(session);
    }

    @Override
    public void subscribe(String topic) {
        // Any exception from subscribe is printed and swallowed, so the caller sees no failure;
        // unsubscribe has no such catch.
        try {
            ConnectionFacade.subscribe(topic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unsubscribe(String topic) {
        ConnectionFacade.unsubscribe(topic);
    }

    @Override
    public void registerMsgDataCenterObserver(String topic, String type, ImMessageListener com) {
        ConnectionFacade.registerObserver(topic, type, com);
    }

    @Override
    public void send(String _metaTopic, String _dataTopic, BaseDataEntity dataEntity, MsgCallback callback) {
        try {
            // The meta topic is wrapped as a Broadcast, serialized with the data topic and entity
            // to a Gson string, and then parsed into a JSONObject. A JSONException from that parse
            // is printed and nothing is sent.
            ConnMessageEntity connMessageEntity = new ConnMessageEntity(new ConnMessageEntity.Broadcast(_metaTopic), _dataTopic, dataEntity);
            String jsonObject = GsonManager.getInstance().toJson(connMessageEntity);
            // Sends through whatever NewConnectionService the ServiceLocator returns, not directly
            // through this instance. The wrapper callback lets callers pass null, in which case
            // the results are dropped.
            ServiceLocator.getInstance().getService(NewConnectionService.class).send(new JSONObject(jsonObject), new MsgCallback() {
                @Override
                public void onSuccess(JSONObject rspBody) {
                    if (callback != null) {
                        callback.onSuccess(rspBody);
                    }
                }

                @Override
                public void onFail(int errCode, Throwable throwable) {
                    if (callback != null) {
                        callback.onFail(errCode, throwable);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
