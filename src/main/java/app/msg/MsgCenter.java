/*
 * Process-wide hub that fans incoming message JSON out to its subscribers. dispatchIfGidMatches
 * parses a packet body and, when the caller's predicate accepts the object, passes it to dispatch.
 * dispatch reads the event name and the ms array once and hands both to every subscriber, which
 * does its own filtering.
 */
package app.msg;

import app.net.protocol.Packet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.calnovan.ConnLogger;
import net.calnovan.NetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.function.Predicate;

/**
 * 消息分发中心
 */
public class MsgCenter {

    public static final MsgCenter instance = new MsgCenter();
    /**
     * The copy-on-write list lets dispatch iterate while other threads subscribe, and lets
     * unsubscribe remove entries during its own loop.
     */
    public List<MsgSubscriber> subscribers = new CopyOnWriteArrayList<>();

    public static MsgCenter getInstance() {
        return instance;
    }

    /**
     * Gives an empty event when there is no b object, which only subscribers with type * or an
     * empty type match.
     */
    public static String extractEvent(JSONObject jsonObject) {
        JSONObject b = jsonObject.optJSONObject("b");
        if (b == null) {
            return "";
        }
        return b.optString("ev");
    }

    public void subscribe(String tag, String subTag, ImMessageListener msgCallback) {
        subscribers.add(new MsgSubscriber(tag, subTag, msgCallback));
    }

    /**
     * Removes every subscription registered with this exact listener instance, compared by
     * identity.
     */
    public void unsubscribe(ImMessageListener msgCallback) {
        for (MsgSubscriber sub : subscribers) {
            if (sub.listener == msgCallback) {
                subscribers.remove(sub);
            }
        }
    }

    public final void dispatchIfGidMatches(Packet msg, Predicate<JSONObject> gidMatch) {
        NetUtils.dispatchJson(msg.text, jsonObject -> {
            if (gidMatch.test(jsonObject)) {
                dispatch(jsonObject);
            } else {
                ConnLogger.info("MsgCenter", "发现gid不一致的消息");
            }
        });
    }

    public final void dispatch(JSONObject msg) {
        String trace = extractEvent(msg);
        JSONArray ms = msg.optJSONArray("ms");
        for (MsgSubscriber subscriber : subscribers) {
            subscriber.deliver(trace, ms, msg);
        }
    }
}
