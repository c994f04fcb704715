/*
 * Contract for pushing results outward as a bare signal, a typed value, or an NvwaError.
 */
package com.obronix.common.baselibcomponent.dispatcher;

import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * 分发器，负责主动通知外部结果，目前是回调和Rx两种
 *
 */

public interface Dispatcher<T> {
    /**
     * 在不需要传递数据的情况下可以调用这个方法
     */
    void dispatch();

    void dispatch(T data);

    void dispatch(NvwaError error);

}
