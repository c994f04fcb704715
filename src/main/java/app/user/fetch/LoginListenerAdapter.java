/*
 * Adapts the user-model fetch callback to a visitor-login listener. New data is forwarded
 * unchanged, and each error is passed on as a fresh NvwaError.
 */
package app.user.fetch;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.VisitorLoginListener;

/**
 * Login 接口回调适配 到Nvwa接口回调
 */
public class LoginListenerAdapter<T extends NvwaUserModel> implements FetchUserModelListener<T> {

    public final VisitorLoginListener<T> listener;

    public LoginListenerAdapter(UserModelFetcher fetcher, VisitorLoginListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onNewData(T data) {
        listener.onNewData(data);
    }

    @Override
    public void onError(NvwaError e) {
        // Only the code and message of the incoming error are copied into the new NvwaError handed
        // to the listener.
        listener.onError(new NvwaError(e.errorCode, e.errorMessage));
    }
}
