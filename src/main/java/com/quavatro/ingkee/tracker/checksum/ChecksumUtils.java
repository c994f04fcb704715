/*
 * Builds the md_chk value by joining the event time, user id and session id with pieces from
 * xorChars, then hashing the result with TrackerMd5Utils.
 */
package com.quavatro.ingkee.tracker.checksum;

import android.text.TextUtils;

import com.quavatro.ingkee.tracker.model.TrackerMd5Utils;

public class ChecksumUtils {

    /**
     * There are three branches. A user id longer than 4 chars adds one xorChars piece after it. An
     * id of 1 to 4 chars also adds a second piece after the session. A null or empty id is left
     * out. For example, time 1000 and id "abcde" start the string with "1000abcde".
     */
    public static String buildChecksum(long time, String userId, String sessionId) {
        String _userId;
        if (!TextUtils.isEmpty(userId) && userId.length() > 4) {
            _userId = String.valueOf(time) + userId + xorChars("") + sessionId;
        } else if (!TextUtils.isEmpty(userId) && userId.length() <= 4) {
            _userId = String.valueOf(time) + userId + xorChars("") + sessionId +
                    xorChars("");
        } else {
            _userId = String.valueOf(time) + xorChars("") + sessionId +
                    xorChars("");
        }
        return TrackerMd5Utils.encode(_userId.getBytes());
    }

    /**
     * XORs every char with a fixed 16-bit constant, so applying it twice returns the input.
     */
    public static String xorChars(String key) {
        char secret = 0x4e20;
        char[] secretChars = key.toCharArray();
        for (int i = 0; i < secretChars.length; i++) {
            secretChars[i] = (char) (secret ^ (char) secretChars[i]);
        }
        return new String(secretChars);
    }
}
