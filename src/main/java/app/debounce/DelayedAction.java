package app.debounce;

import java.util.concurrent.TimeUnit;

import m.d_2;
import m.k_2;

/**
 * Counts poke() calls and, once the delay has passed, invokes the callback if any were made.
 */
public class DelayedAction {

    public long delayMillis = 5000L;
    public Callback2 callback;
    public k_2 subscription = null;
    public int pendingCount = 0;

    public interface Callback2 {
        void onTriggered();
    }

    public void schedule() {
        if (subscription != null) {
            subscription.unsubscribe();
        }

        subscription = d_2.a(delayMillis, TimeUnit.MILLISECONDS)
                .b(m.s.a_2.e())
                .b(new m.n.b<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (pendingCount > 0) {
                            pendingCount = 0;
                            if (callback != null) {
                                callback.onTriggered();
                            }
                        }
                    }
                })
        ;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Records a pending action and starts the timer if none is running.
     */
    public void poke() {
        pendingCount++;
        if (subscription == null || subscription.isUnsubscribed()) {
            schedule();
        }
    }
}
