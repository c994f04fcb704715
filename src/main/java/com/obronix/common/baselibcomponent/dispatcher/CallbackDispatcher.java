/*
 * Adapts a BaseDataListener to the Dispatcher interface, forwarding data and errors to it.
 */
package com.obronix.common.baselibcomponent.dispatcher;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.baselibcomponent.http.NvwaError;

public class CallbackDispatcher<T> implements Dispatcher<T> {

    /**
     * It must be non-null, because every dispatch calls it directly.
     */
    public BaseDataListener listener;

    public CallbackDispatcher(BaseDataListener baseDataListener) {
        listener = baseDataListener;
    }

    @Override
    public void dispatch() {
        // Reports new data as null, so listeners must accept null.
        listener.onNewData(null);
    }

    @Override
    public void dispatch(T busData) {
        listener.onNewData(busData);
    }

    @Override
    public void dispatch(NvwaError error) {
        listener.onError(error);
    }

}
