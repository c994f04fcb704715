/*
 * NvwaObserver with two callbacks: onSuccess carries no data, and onError receives an NvwaError.
 */
package com.obronix.common.user;

import com.obronix.common.baselibcomponent.base.NvwaObserver;
import com.obronix.common.baselibcomponent.http.NvwaError;

public interface NullDataListener extends NvwaObserver {
    void onSuccess();

    void onError(NvwaError error);
}
