/*
 * Cancellation flag, optionally with an action run on cancel.
 */
package com.wellara.luban.comm.conn.extend.send;

/**
 * 可以取消的
 */
public abstract class Cancellable {
    /**
     * Shared instance; cancelling it sets the flag for every holder.
     */
    static final Cancellable empty = new Cancellable() {
    };

    public static Cancellable of(Runnable cancelAction) {
        return new Cancellable() {
            @Override
            public void cancel() {
                // Sets the flag before the action runs, so the action sees isCanceled as true;
                // each call runs the action again.
                super.cancel();
                cancelAction.run();
            }
        };

    }

    private volatile boolean isCanceled = false;

    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * 取消
     */
    public void cancel() {
        isCanceled = true;
    }
}
