/*
 * Base event holding the subscribe id shared by the request, result and unsubscribe events.
 */
package f.n.a.subscribe.event;

/**
 * 订阅相关事件的基类
 */
public class SubscribeEvent {
    public String subscribeId;
    public SubscribeEvent(String subscribeId) {
        this.subscribeId = subscribeId;
    }
}
