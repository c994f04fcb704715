/*
 * Event that asks for a subscription, carrying only its subscribe id.
 */
package f.n.a.subscribe.event;

public class SubscribeRequestEvent extends SubscribeEvent {
    public SubscribeRequestEvent(String subscribeId) {
        super(subscribeId);
    }
}
