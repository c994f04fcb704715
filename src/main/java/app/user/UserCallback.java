/*
 * Observer contract for user-module operations: onSuccess reports completion, onError delivers the
 * failing NvwaError.
 */
package app.user;

import com.obronix.common.baselibcomponent.base.NvwaObserver;
import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * 功能作用：用户模块的监听回调
 */
public interface UserCallback extends NvwaObserver {
    /**
     * 成功失败的回调
     */
    void onSuccess();

    void onError(NvwaError error);
}
