/*
 * Exposes Observable's protected setChanged so pushed messages can be dispatched to observers.
 */
package com.wellara.luban.comm.conn.push;

import java.util.Observable;

public class PushExtendObservable extends Observable {

    /**
     * 公开 setChanged, 供分发推送消息时调用
     */
    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }
}
