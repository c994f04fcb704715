/*
 * Event with final fields reporting the outcome of a subscription action: the UInt16 action and
 * code, a success flag, an elapsed value and the inherited subscribe id.
 */
package f.n.a.subscribe.event;

import com.wellara.conn.core.uint.UInt16;

public class SubscribeResultEvent extends SubscribeEvent {
    public final UInt16   action;
    public final boolean  success;
    public final UInt16   code;
    public final long     elapsed;

    public SubscribeResultEvent(UInt16 action, boolean success, UInt16 code, long elapsed, String subscribeId) {
        super(subscribeId);
        this.action = action;
        this.success = success;
        this.code = code;
        this.elapsed = elapsed;
    }
}
