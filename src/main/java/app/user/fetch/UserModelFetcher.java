/*
 * Performs a visitor login for a channel and, on success, stores the returned user model, then
 * fetches the model again by uid, reporting to the caller's listener. Each failure path, whether
 * an unsuccessful response, a missing entity or a stream error, reaches the listener as an
 * NvwaError, with -1 where no server code exists. A single shared instance is created lazily.
 */
package app.user.fetch;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.manager.LoginNetManager;

import app.user.manager.UserManager;
import app.user.model.UserModelJson;
import rx.functions.Action1;

/**
 * 用户登录SDK
 */

public class UserModelFetcher<T extends NvwaUserModel> {
    public static UserModelFetcher instance;

    /**
     * The outer null test avoids locking once the instance exists; the inner test stops two racing
     * threads from each creating one.
     */
    public static UserModelFetcher getInstance() {
        if (instance == null) {
            synchronized (UserModelFetcher.class) {
                if (instance == null) {
                    instance = new UserModelFetcher();
                }
            }
        }
        return instance;
    }

    public void fetchUser(int channelId, Class<T> clazz, VisitorLoginListener<T> listener) {
        LoginNetManager.visitorLogin(channelId, clazz).subscribe(new Action1<RspNvwaDefault<T>>() {
            @Override
            public void call(RspNvwaDefault<T> rspNvwaDefault) {
                // A successful response with a null entity is reported as error -1 instead of
                // setting an empty model.
                if (rspNvwaDefault.isSuccess) {
                    if (rspNvwaDefault.getResultEntity() != null) {
                        T data = rspNvwaDefault.getResultEntity();
                        UserModelJson.setUserData(data, rspNvwaDefault.getRawResult());

                        // 设置默认的数据, 确保有数据
                        UserManager.getInstance(clazz).setModel(data);

                        // 按uid获取用户数据
                        UserManager.getInstance(clazz).fetchModel(UserManager.getInstance(clazz).getUid(),
                                new LoginListenerAdapter<>(UserModelFetcher.this,listener));
                    } else {
                        listener.onError(new NvwaError(-1, "null entity"));
                    }
                } else {
                    listener.onError(new NvwaError(rspNvwaDefault.getErrorCode(), rspNvwaDefault.getErrorMessage()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                listener.onError(new NvwaError(-1, throwable.getMessage()));
            }
        });
    }
}
