/*
 * Phone bind info response: an error code, an error message, and a data part with the bind state,
 * country code, phone and a can_update int.
 */
package com.obronix.common.user.api;

import com.quavatro.ingkee.base.utils.ProguardKeep;

public class PhoneBindInfoRespondModel implements ProguardKeep {
    public Data data;
    public int dm_error;
    public String error_msg;

    public boolean isSuccess() {
        // Unlike SessionCheckRespondModel, data is not checked here, so a success result may still
        // carry null data.
        return dm_error == 0;
    }

    public class Data implements ProguardKeep {
        public boolean bind;
        public String country_code;
        public String phone;
        public int can_update;
    }
}
