/*
 * Receives each value once its delay in the queue has elapsed.
 */
package com.obronix.common.baselibcomponent.listener;

public interface DelayDataListener<T> {

    void onDelayedData(T data);

}
