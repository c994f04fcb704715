/*
 * Mutable holder for a subscription outcome: success flag, integer code, the subscribe id and an
 * elapsed value.
 */
package f.n.a.subscribe.event;

public class ResultInfo {
    public int    code;
    public boolean success;
    public String subscribeId;
    public long elapsed;

    public ResultInfo(boolean success, int code, String subscribeId, long elapsed) {
        this.success = success;
        this.code = code;
        this.subscribeId = subscribeId;
        this.elapsed = elapsed;
    }
}
