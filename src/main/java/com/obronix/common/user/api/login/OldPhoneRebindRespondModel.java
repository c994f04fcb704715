/*
 * Holds the reply to the old-phone rebind code check: an error code, a message, and a Data whose
 * seq_id JSON key maps to seqId.
 */
package com.obronix.common.user.api.login;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class OldPhoneRebindRespondModel implements ProguardKeep {

    public int dm_error;
    public String error_msg;
    public Data data;

    public boolean isSuccess() {
        return dm_error == 0;
    }

    public class Data implements ProguardKeep {

        @SerializedName("seq_id")
        public String seqId;
    }
}
