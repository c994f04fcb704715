/*
 * Generates numeric IDs as current milliseconds times 1000 plus a serial from 1 to 999, under a
 * class-wide lock.
 */
package com.obronix.common.newimcomponent.util;

import com.quavatro.ingkee.logger.IKLog;

public class SequenceID {
    private static long mSerialNumber = 0;
    private static int maxSerialNumber = 999;
    private static long lastTimeStamp = 0;

    public static synchronized long generateSequenceID() {
        long now = System.currentTimeMillis();
        // A clock that moved backwards is only logged; an ID is still issued.
        if (now - lastTimeStamp < 0) {
            IKLog.w(ImContract.TAG, "发现时钟回拨现象");
        }
        if (mSerialNumber == maxSerialNumber) {
            mSerialNumber = 0;
        }
        mSerialNumber += 1;
        lastTimeStamp = now;
        // Millisecond 5 with serial 1 gives 5001. The serial wraps from 999 to 1 and is not reset
        // each millisecond.
        return now * 1000 + mSerialNumber;
    }
}
