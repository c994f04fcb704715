/*
 * Implements the user service by delegation: login state and profile data go to a UserManager
 * chosen by model class, phone code, bind and rebind requests go to AtomyPhoneLoginRequest, and
 * WeChat and QQ flows go to their login singletons. init must run first, since it sets the model
 * class and the store that most other methods read. WeChat token and bundle logins and phone login
 * log the current user out before starting, while client-based WeChat login and bind share one
 * executor held in loginExec.
 */
package app.user.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.user.UserContext;
import app.user.fetch.UserModelFetcher;
import app.user.manager.UserManager;
import app.user.phone.AtomyPhoneLoginRequest;
import user.login.qq.QQLoginManager;
import app.wechat.login.WeChatLogin;
import app.wechat.login.WeChatLoginExec;

import com.quavatro.ingkee.atom.AtomManager;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.Callback;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.api.UserService;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.api.login.WechatBindClientListener;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;
import com.obronix.common.user.api.login.WechatLoginListener;

import org.json.JSONObject;

public class UserServiceImpl<T extends NvwaUserModel> implements UserService<T> {

    /**
     * Model type given to init; forwarded to the logoff, session, login, fetch, rebind and bind
     * requests along with their listeners.
     */
    public Class<T> modelClass;

    /**
     * Per-model-class store from UserManager.getInstance; it stays null until init, so
     * store-backed calls made before init throw a NullPointerException.
     */
    public UserManager<T> userStore;

    /**
     * Client-based login executor, created on demand by loginByWeChatClient or bindByWechatClient
     * and released by releaseLoginResource.
     */
    public BaseLoginExec loginExec;

    @Override
    public void init(Context ctx, Class<T> modelClass) {
        // The model class and store are set before the login managers receive the class and before
        // the isLogin check below reads the store.
        this.modelClass = modelClass;

        this.userStore = UserManager.getInstance(modelClass);

        //微信
        WeChatLogin.getInstance().init(ctx);

        //qq
        QQLoginManager.getInstance().init(ctx);

        // set extra params
        WeChatLogin.getInstance().setUserClass(this.modelClass);
        QQLoginManager.getInstance().setUserClass(this.modelClass);
        UserContext.setContext(ctx);

        //sdk 默认添加sid验证
        if (isLogin()) {
            // For a restored login, the atom builder gets the stored uid and sid, then the session
            // is checked in the background with a listener that ignores both the result and any
            // error.
            AtomManager.getInstance().getAtomBuilder().setUidSid(String.valueOf(getUid()), getSession()).build();
            sessionCheck(new SessionCheckListener() {
                @Override
                public void onNewData(SessionCheckRespondModel model) {

                }

                @Override
                public void onError(NvwaError error) {

                }
            });
        }

    }

    @Override
    public boolean isLogin() {
        return userStore.isLoggedIn();
    }

    @Override
    public boolean isPhoneBind() {
        return userStore.hasPhoneBinding();
    }

    @Override
    public boolean isWechatBind() {
        return userStore.hasWeixinBinding();
    }


    @Override
    public void logoff(LogoffListener listener) {
        AtomyPhoneLoginRequest.getInstance().logoff(modelClass, listener);
    }

    @Override
    public void sessionCheck(SessionCheckListener listener) {
        // Sends whatever sid the store holds at call time.
        AtomyPhoneLoginRequest.getInstance().sessionCheck(getSession(), modelClass, listener);
    }

    @Override
    public String getPhone() {
        return userStore.getPhoneUnionId();
    }

    @Override
    public long getUid() {
        return userStore.getUid();
    }

    @Override
    public T getUserModel() {
        return userStore.loadModel();
    }

    @Override
    public String getSession() {
        return userStore.getSid();
    }

    @Override
    public void getNewPhoneReBindCode(String country, String phone, int verifyType, String oldPhoneSid, NewPhoneRebindCodeListener listener) {
        // The request takes phone before country, and the uid comes from the store rather than
        // from the caller.
        AtomyPhoneLoginRequest.getInstance().sendNewPhoneRebindCode(phone, country, userStore.getUid(), verifyType, oldPhoneSid, listener);
    }

    @Override
    public void getOldPhoneReBindCode(String country, String phone, OldPhoneRebindCodeListener listener) {
        AtomyPhoneLoginRequest.getInstance().sendOldPhoneRebindCode(phone, country, userStore.getUid(), listener);
    }

    @Override
    public void getPhoneBindCode(String country, String phone, PhoneBindCodeListener listener) {
        AtomyPhoneLoginRequest.getInstance().sendPhoneBindCode(phone, country, listener);
    }

    @Override
    public void getPhoneLoginCode(String country, String phone, PhoneLoginCodeListener listener) {
        AtomyPhoneLoginRequest.getInstance().sendPhoneLoginCode(phone, country, listener);
    }

    @Override
    public void loginByWeChat(String token, WechatLoginListener<T> listener) {
        // Logs the current user out before the token exchange begins; loginByPhone and the bundle
        // overload do the same, while QQ login and visitorLogin do not.
        logout();
        WeChatLogin.getInstance().loginWithToken(token, listener);
    }

    @Override
    public void loginByPhone(String country, String phone, String regCode, PhoneLoginListener listener) {
        logout();
        AtomyPhoneLoginRequest.getInstance().phoneLogin(phone, country, regCode, modelClass, listener);
    }

    @Override
    public void visitorLogin(int uid, VisitorLoginListener listener) {
        // Fetches a user by the given uid without logging out the current one.
        UserModelFetcher.getInstance().fetchUser(uid, modelClass, listener);
    }

    @Override
    public void releaseLoginResource() {
        // The field is read once into a local so the null check and the release act on the same
        // reference.
        BaseLoginExec loginExec = this.loginExec;
        if (loginExec != null) {
            loginExec.release();
        }
        QQLoginManager.getInstance().release();
        WeChatLogin.getInstance().detachApi();
    }

    @Override
    public void updateUserModelCache(T model, SaveUserModelListener listener) {
        // Hands the model to the store's saveModel; saveUserModel below uses uploadModel instead,
        // so the two calls are not interchangeable.
        userStore.saveModel(model, listener);
    }

    @Override
    public void saveFlutterUserModel(String userJson, SaveUserModelListener listener) {
        // Passes the raw user JSON string to the store's importModel together with the listener.
        userStore.importModel(userJson,listener);
    }

    @Override
    public void saveUserModel(T model, SaveUserModelListener listener) {
        userStore.uploadModel(model, listener);
    }

    @Override
    public void fetchUserModel(FetchUserModelListener listener) {
        // The uid comes from the store, so the fetch targets the user currently held there.
        userStore.fetchModel(getUid(), listener);
    }

    @Override
    public void clearUserModel() {
        userStore.clearModel();
    }

    @Override
    public void updatePartialUserProfile(String profileJson, UpdateUserProfileListener listener) {
        userStore.updateUserProfile(profileJson, listener);
    }

    @Override
    public void updateFlutterUserProfile(String userJson, UpdateUserProfileListener listener) {
        userStore.updateUserProfileFromJson(userJson,listener);
    }

    @Override
    public boolean isWechatInstall() {
        return WeChatLogin.getInstance().isWxInstalled();
    }

    @Override
    public boolean isQQInstall(Context ctx) {
        return QQLoginManager.getInstance().isQQInstalled(ctx);
    }

    @Override
    public void loginByWeChatClient(WechatLoginClientListener listener) {
        // Reuses the executor when it is already a WeChatLoginExec; any other executor is released
        // and replaced, so only one is held at a time. For example a null loginExec gets a new
        // executor without any release call.
        if (!(loginExec instanceof WeChatLoginExec)) {
            if (loginExec != null) {
                loginExec.release();
            }
            loginExec = new WeChatLoginExec<T>(modelClass);
        }
        ((WeChatLoginExec) loginExec).login(listener);
    }

    @Override
    public void loginByWeChat(Bundle bundle, WechatLoginListener<T> listener) {
        logout();
        WeChatLogin.getInstance().loginWithBundle(bundle, listener);
    }

    @Override
    public void loginByQQ(Activity activity, QQLoginClientListener listener) {
        // Does not log out first, unlike the WeChat token and bundle logins;
        // handleQQActivityResult passes a JSON result to the same QQ manager.
        QQLoginManager.getInstance().login(activity, listener);
    }

    @Override
    public void bindInfoCheck(Callback<PhoneBindInfoModel, String> callback) {
        AtomyPhoneLoginRequest.getInstance().checkBindInfo(callback);
    }

    @Override
    public void phoneReBindNewCheck(String regCode, String phone, String code, NewPhoneRebindListener listener) {
        // The new-phone rebind and phoneBind pass modelClass, while the old-phone step sends only
        // the uid.
        AtomyPhoneLoginRequest.getInstance().rebindNewPhone(phone, regCode, code, userStore.getUid(), modelClass, listener);
    }

    @Override
    public void phoneReBindOldCheck(String regCode, String phone, String code, OldPhoneRebindListener listener) {
        AtomyPhoneLoginRequest.getInstance().rebindOldPhone(phone, regCode, code, userStore.getUid(), listener);
    }

    @Override
    public void phoneBind(String regCode, String phone, String code, PhoneBindListener listener) {
        AtomyPhoneLoginRequest.getInstance().bindPhone(phone, regCode, code, userStore.getUid(), this.modelClass, listener);
    }


    @Override
    public void handleQQActivityResult(JSONObject userInfo) {
        QQLoginManager.getInstance().handleLoginResult(userInfo);
    }

    @Override
    public void bindByWechat(String token, WechatBindListener listener) {
        // Binding calls keep the current session; the token goes straight to the WeChat manager.
        WeChatLogin.getInstance().bindWithToken(token, listener);
    }

    @Override
    public void bindByWechat(Bundle extras, WechatBindListener listener) {
        WeChatLogin.getInstance().bindWithBundle(extras, listener);
    }

    @Override
    public void bindByWechatClient(WechatBindClientListener listener) {
        // Same reuse rule as loginByWeChatClient, so a later client login uses the executor
        // created here.
        if (!(loginExec instanceof WeChatLoginExec)) {
            if (loginExec != null) {
                loginExec.release();
            }
            loginExec = new WeChatLoginExec<T>(modelClass);
        }
        ((WeChatLoginExec) loginExec).bind(listener);
    }

    @Override
    public void logout() {
        // Every pre-login logout in this class goes through here to the store.
        userStore.logout();
    }
}
