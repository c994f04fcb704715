/*
 * Callback pair that receives either a new typed value or an NvwaError.
 */
package com.obronix.common.baselibcomponent.base;

import com.obronix.common.baselibcomponent.http.NvwaError;

public interface BaseDataListener<T> extends NvwaObserver{

    void onNewData(T t);

    void onError(NvwaError e);

}
