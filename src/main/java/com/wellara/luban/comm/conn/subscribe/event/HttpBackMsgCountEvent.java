/*
 * Carries a success flag, a message count, an error text and a cost as public mutable fields, with
 * a toString that prints all four.
 */
package com.wellara.luban.comm.conn.subscribe.event;

public class HttpBackMsgCountEvent {
    public boolean success;
    public int msgCount;
    public String errorMsg;
    public long cost;

    public HttpBackMsgCountEvent(boolean success, int msgCount, String errorMsg, long cost) {
        this.success = success;
        this.msgCount = msgCount;
        this.errorMsg = errorMsg;
        this.cost = cost;
    }

    @Override
    public String toString() {
        // errorMsg is wrapped in single quotes, so a null one prints as 'null'.
        return "HttpBackMsgCountEvent{" +
                "success=" + success +
                ", msgCount=" + msgCount +
                ", errorMsg='" + errorMsg + '\'' +
                ", cost=" + cost +
                '}';
    }
}
