/*
 * Event that asks to cancel the subscription for the given subscribe id.
 */
package f.n.a.subscribe.event;

public class UnsubscribeRequestEvent extends SubscribeEvent {
    public UnsubscribeRequestEvent(String subscribeId) {
        super(subscribeId);
    }
}
