/*
 * Singleton that subscribes once to the connection service's message data center and splits each
 * pushed JSON packet into separate (type, body) messages for its listeners. Nothing is delivered
 * until register() has run, while listeners can be added or removed at any time, even during
 * dispatch.
 */
package app.im.connection;

import android.util.Log;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;

import app.msg.ImMessageListener;

import app.startup.ServiceLocator;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImLongConnectionManager {
    private PushObserver dispatcher = new PushObserver();
    /**
     * Keeps register() and unregister() paired, so the observer is attached at most once through
     * this manager.
     */
    private boolean registered = false;
    /**
     * A copy-on-write list lets a listener add or remove listeners while a message is being
     * dispatched, and the running loop keeps iterating its snapshot.
     */
    private List<ImLongConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public static ImLongConnectionManager getInstance() {
        return ImManagerHolder.get();
    }

    public void register() {
        if (registered) {
            return;
        }
        ServiceLocator.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(dispatcher);
        registered = true;
    }

    public void unregister() {
        if (registered) {
            ServiceLocator.getInstance().getService(NewConnectionService.class).unregisterMsgDataCenterObserver(dispatcher);
            registered = false;
        }
    }

    public void removeListener(ImLongConnectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * The contains check uses equals, so adding the same listener twice still delivers each
     * message to it once.
     */
    public void addListener(ImLongConnectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyListeners(String tp, JSONObject bd) {
        // The body is null when a message's "bd" is missing or not an object, and listeners
        // receive that null.
        String bdText = bd != null ? bd.toString() : "null";
        Log.d("ImLongConnection", "IM 收到的下行消息： tp：" + tp + "    bd: " + bdText + "   时间：" + System.currentTimeMillis());

        for (ImLongConnectionListener listener : listeners) {
            listener.onNewMsg(tp, bd);
        }
    }

    /**
     * The holder class is first loaded by getInstance(), so the instance is created lazily, and
     * JVM class initialization makes that creation happen once.
     */
    private static class ImManagerHolder {
        private static final ImLongConnectionManager INSTANCE = new ImLongConnectionManager();

        static ImLongConnectionManager get() {
            return INSTANCE;
        }
    }

    private class PushObserver implements ImMessageListener {
        // Each pushed packet carries an "ms" array of messages, each with a type "tp" and a body "bd".
        @Override
        public void onNewMsg(JSONObject jsontrans) {
            IKLog.i("NvwaImSdk", "ImLongConnectManager 收到的下行, 数据：" + jsontrans.toString());
            JSONArray ms = jsontrans.optJSONArray("ms");
            if (ms == null) {
                return;
            }
            // For {"ms":[{"tp":"a","bd":{}},5]}, the entry 5 is skipped and listeners are notified
            // once, with "a".
            for (int i = 0; i < ms.length(); i++) {
                JSONObject msgJsonObject = ms.optJSONObject(i);
                if (msgJsonObject == null) {
                    continue;
                }
                String tp = msgJsonObject.optString("tp");
                JSONObject bd = msgJsonObject.optJSONObject("bd");
                if (tp != null) {
                    notifyListeners(tp, bd);
                }
            }
        }
    }

    private ImLongConnectionManager() {
    }
}
