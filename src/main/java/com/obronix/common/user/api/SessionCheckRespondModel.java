/*
 * Session check response: an error code, an error message, and a data part holding a sid and a
 * valid flag.
 */
package com.obronix.common.user.api;

import com.quavatro.ingkee.base.utils.ProguardKeep;

public class SessionCheckRespondModel implements ProguardKeep {
    public Data data;
    public int dm_error;
    public String error_msg;

    public boolean isSuccess() {
        // Success needs both dm_error 0 and non-null data, so a zero code with missing data counts
        // as failure. The valid flag is not checked here.
        return dm_error == 0 && data != null;
    }

    public class Data implements ProguardKeep {
        public String sid = "";
        public boolean valid;
    }
}
