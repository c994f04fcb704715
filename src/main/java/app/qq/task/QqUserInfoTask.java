/*
 * Requests the QQ user's profile from a background task. It builds a UserInfo from the application
 * context and the QQ token held by the given Tencent instance, and results go to userInfoListener.
 */
package app.qq.task;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.user.UserContext;

public class QqUserInfoTask extends BackgroundTask {

    public Tencent tencent;

    public QqUserInfoTask(Tencent tencent) {
        this.tencent = tencent;
    }

    /**
     * 后台任务
     */
    @Override
    public void doInBackground() {
        // With no Tencent instance there is no token to build the request from, so the task
        // returns without sending anything.
        if (tencent == null) return;

        UserInfo info = new UserInfo(UserContext.getContext(), tencent.getQQToken());
        info.getUserInfo(userInfoListener);
    }

    public IUiListener userInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {}
        @Override
        public void onError(UiError uiError) {}
        @Override
        public void onCancel() {}
    };
}
