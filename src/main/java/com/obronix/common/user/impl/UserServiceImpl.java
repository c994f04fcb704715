/*
 * UserServiceImpl is the single entry point for login, binding and user-state calls, and it mostly
 * forwards each call to a helper. Phone, email, WeChat, QQ, third-party and visitor helpers handle
 * the network flows, while AccountInfoManager holds the stored uid, session and user model. init
 * must run first, because it assigns accountInfoManager and tClass, and nearly every other method
 * uses them. Calling anything else earlier dereferences a null field. Most login entry points call
 * logout() first, so the previous account's stored state is cleared before the new login starts.
 */
package com.obronix.common.user.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.LoginContext;
import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.Callback;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.UserService;
import com.obronix.common.user.api.login.EmailCheckListener;
import com.obronix.common.user.api.login.EmailLoginCodeListener;
import com.obronix.common.user.api.login.EmailLoginListener;
import com.obronix.common.user.api.login.EmailPwdListener;
import com.obronix.common.user.api.login.EmailVerifierListener;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.api.login.PhoneCheckListener;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.api.login.PhonePwdListener;
import com.obronix.common.user.api.login.PhoneVerifierListener;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.api.login.ThirdpartyLoginListener;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.api.login.WechatBindClientListener;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;
import com.obronix.common.user.api.login.WechatLoginListener;
import com.obronix.common.user.email.EmailAccount;
import com.obronix.common.user.interfaces.UserStatusListener;
import com.obronix.common.user.legacy.LegacyComponentHook;
import com.obronix.common.user.manager.AccountInfoManager;
import com.obronix.common.user.manager.UserStatusDispatcher;
import com.obronix.common.user.phone.PhoneAccount;
import com.obronix.common.user.qq.QQAccount;
import com.obronix.common.user.thirdparty.ThirdpartyAccount;
import com.obronix.common.user.visitor.VisitorAccount;
import com.obronix.common.user.we_chat.LoginByWeChat;
import com.obronix.common.user.we_chat.WXAccount;

import org.json.JSONObject;

/**
 * T is the caller's user-model type, and tClass carries it at runtime so that helpers receiving it
 * can work with that type.
 */
public class UserServiceImpl<T extends NvwaUserModel> implements UserService<T> {

    private static final String TAG = "LoginServiceImpl";

    /**
     * Assigned in init from AccountInfoManager.getInstance(tClass) and null before that; all uid,
     * session, bind-state and login-state queries read it.
     */
    private AccountInfoManager<T> accountInfoManager;

    /**
     * Holds at most one client-side login executor at a time; it is replaced, with the old one
     * released first, only when it is not a LoginByWeChat.
     */
    private BaseLoginExec mBaseLoginExec;

    /**
     * Set once in init and passed along to the PhoneAccount, EmailAccount, VisitorAccount and
     * LoginByWeChat calls that need the model type.
     */
    private Class<T> tClass;

    /**
     * The order matters: accountInfoManager must be assigned before isLogin(), getUid() and
     * getSession() run further down, and the WX, QQ and third-party singletons get the model class
     * before any of their login calls.
     */
    @Override
    public void init(Context context, Class<T> tClass) {
        LoginContext.setAppContext(context);
        LegacyComponentHook.init(context);
        this.tClass = tClass;
        accountInfoManager = AccountInfoManager.getInstance(tClass);
        WXAccount.getInstance().setClass(this.tClass);
        QQAccount.getInstance().setClass(this.tClass);
        ThirdpartyAccount.getInstance().setClass(this.tClass);
        LoginContext.setAppContext(context);
        // Runs only when stored state already shows a login, such as after an app restart, so the
        // restored uid and session are fed to Atom and the session is re-checked.
        if (isLogin()) {
            // The uid goes in as text, so a uid of 12345 is sent as "12345" together with the
            // stored session id.
            AtomManager.getInstance().getAtomBuilder().setUidSid(String.valueOf(getUid()), getSession()).build();
            // The result of this check is not acted on here; nothing is done with either the
            // response or the error.
            checkSession(new SessionCheckListener() {
                @Override
                public void onNewData(SessionCheckRespondModel sessionCheckRespondModel) {

                }

                @Override
                public void onError(NvwaError nvwaError) {
                }
            });
        }
    }

    /**
     * Starts only the WeChat and QQ SDKs with the given context; the model class is bound
     * separately, in init.
     */
    @Override
    public void initThirdPlatformSdk(Context context, Class<T> tClass) {
        WXAccount.getInstance().init(context);
        QQAccount.getInstance().init(context);
    }

    /**
     * Reads the uid fresh from accountInfoManager on each call and logs both the call and the
     * value.
     */
    @Override
    public long getUid() {
        IKLog.i(UserSDK.TAG, "[方法名称]:getUid");
        long uid = accountInfoManager.getUid();
        IKLog.i(UserSDK.TAG, "[uid]:" + uid);
        return uid;
    }

    /**
     * Reads the session id fresh on each call; it can be null, and the log line reports only
     * whether it is null.
     */
    @Override
    public String getSession() {
        IKLog.i(UserSDK.TAG, "[方法名称]:getUid");
        String sessionId = accountInfoManager.getLoginSessionId();
        // the session id is a credential, so only its presence is logged
        IKLog.i(UserSDK.TAG, "[sessionId]:" + (sessionId == null ? "null" : "***"));
        return sessionId;
    }

    @Override
    public String getPhone() {
        return accountInfoManager.getPhone();
    }

    @Override
    public T getUserModel() {
        return accountInfoManager.getLoginResult();
    }

    /**
     * When the user is not logged in, the listener gets error -10034 at once, synchronously, and
     * no fetch is made; otherwise the current uid is used for the fetch.
     */
    @Override
    public void fetchUserModel(FetchUserModelListener listener) {
        if (!isLogin()) {
            listener.onError(new NvwaError(-10034, "用户未登录"));
            return;
        }
        accountInfoManager.fetchLoginResult(getUid(), listener);
    }

    @Override
    public void updateUserModelCache(T userModel, SaveUserModelListener listener) {
        accountInfoManager.updateUserModelCache(userModel, listener);
    }

    @Override
    @Deprecated
    public void saveFlutterUserModel(String userModel, SaveUserModelListener listener) {
        accountInfoManager.saveFlutterUserModel(userModel, listener);
    }

    @Override
    @Deprecated
    public void updateFlutterUserProfile(String flutterUserProfile, UpdateUserProfileListener listener) {
        accountInfoManager.updateFlutterUserProfile(flutterUserProfile, listener);
    }

    @Override
    public void updatePartialUserProfile(String chatUserProfile, UpdateUserProfileListener listener) {
        accountInfoManager.updatePartialUserProfile(chatUserProfile, listener);
    }

    /**
     * Fully delegates to the manager; this class keeps no user data of its own to clear.
     */
    @Override
    public void clearUserModel() {
        accountInfoManager.clearUserDataAndAtom();
    }

    @Override
    public boolean isLogin() {
        return accountInfoManager.isLogin();
    }

    /**
     * Also called at the start of most login methods, so any session state the manager holds is
     * cleared before the new login request.
     */
    @Override
    public void logout() {
        accountInfoManager.logout();
    }

    /**
     * Unlike the phone, email, WeChat-code and third-party logins, this does not call logout()
     * first.
     */
    @Override
    public void visitorLogin(int uid, VisitorLoginListener listener) {
        VisitorAccount.getInstance().visitorLogin(uid, tClass, listener);
    }

    /**
     * Clears the previous login before sending phone, code and smsCode, so a failed attempt leaves
     * the user logged out instead of keeping the old account.
     */
    @Override
    public void loginByPhone(String phone, String code, String smsCode, PhoneLoginListener listener) {
        logout();
        PhoneAccount.getInstance().phoneLogin(phone, code, smsCode, tClass, listener);
    }

    @Override
    public void getPhoneLoginCode(String phone, String code, PhoneLoginCodeListener listener) {
        PhoneAccount.getInstance().getPhoneLoginCode(phone, code, listener);
    }

    @Override
    public void getPhoneBindCode(String phone, String SimCountyISO, PhoneBindCodeListener listener) {
        PhoneAccount.getInstance().getPhoneBindCode(phone, SimCountyISO, listener);
    }

    /**
     * The rebind calls read the current uid from accountInfoManager at call time and send it along
     * with the phone and country code.
     */
    @Override
    public void getOldPhoneReBindCode(String phone, String SimCountyISO, OldPhoneRebindCodeListener listener) {
        PhoneAccount.getInstance().getOldPhoneReBindCode(phone, SimCountyISO, accountInfoManager.getUid(), listener);
    }

    /**
     * type and transaction are forwarded unchanged, together with the current uid.
     */
    @Override
    public void getNewPhoneReBindCode(String phone, String SimCountyISO, int type, String transaction, NewPhoneRebindCodeListener listener) {
        PhoneAccount.getInstance().getNewPhoneReBindCode(phone, SimCountyISO, accountInfoManager.getUid(), type, transaction, listener);
    }

    /**
     * Unlike the code requests and the old-phone check, binding and the new-phone check also pass
     * tClass.
     */
    @Override
    public void phoneBind(String phone, String SimCountyISO, String code, PhoneBindListener listener) {
        PhoneAccount.getInstance().phoneBind(phone, SimCountyISO, code, accountInfoManager.getUid(), tClass, listener);
    }

    @Override
    public void phoneReBindOldCheck(String phone, String SimCountyISO, String code, OldPhoneRebindListener listener) {
        PhoneAccount.getInstance().phoneReBindOldCheck(phone, SimCountyISO, code, accountInfoManager.getUid(), listener);
    }

    @Override
    public void phoneReBindNewCheck(String phone, String SimCountyISO, String code, NewPhoneRebindListener listener) {
        PhoneAccount.getInstance().phoneReBindNewCheck(phone, SimCountyISO, code, accountInfoManager.getUid(), tClass, listener);
    }

    /**
     * Passes only tClass and the listener; no uid is read here.
     */
    @Override
    public void logoff(LogoffListener listener) {
        PhoneAccount.getInstance().logoff(tClass, listener);
    }

    @Override
    @Deprecated
    public void bindInfoCheck(Callback<PhoneBindInfoModel, String> listener) {
        PhoneAccount.getInstance().bindInfoCheck(listener);
    }

    /**
     * Also triggered from init when a stored login exists.
     */
    @Override
    public void checkSession(SessionCheckListener listener) {
        IKLog.i(UserSDK.TAG, "[方法名称]:checkSession");
        PhoneAccount.getInstance().sessionCheck(tClass, listener);
    }

    /**
     * An existing LoginByWeChat is reused. Any other executor is released before a new
     * LoginByWeChat is built with tClass, so after the check mBaseLoginExec is always a
     * LoginByWeChat.
     */
    @Override
    public void loginByWeChatClient(WechatLoginClientListener listener) {
        if (!(mBaseLoginExec instanceof LoginByWeChat)) {
            if (mBaseLoginExec != null) {
                mBaseLoginExec.release();
            }
            mBaseLoginExec = new LoginByWeChat<>(tClass);
        }
        ((LoginByWeChat) mBaseLoginExec).login(listener);
    }

    /**
     * Logs out, then hands the Bundle holding the WeChat authorization result to WXAccount for the
     * code login.
     */
    @Override
    public void loginByWeChat(Bundle mBundle, WechatLoginListener<T> listener) {
        logout();
        WXAccount.getInstance().loginByWXCode(mBundle, listener);
    }

    /**
     * Same as the Bundle overload, but takes the WeChat code as a plain string.
     */
    @Override
    public void loginByWeChat(String wxCode, WechatLoginListener<T> listener) {
        logout();
        WXAccount.getInstance().loginByWXCode(wxCode, listener);
    }

    /**
     * Shares mBaseLoginExec with loginByWeChatClient, so alternating between these two calls
     * reuses one executor instance.
     */
    @Override
    public void bindByWechatClient(WechatBindClientListener listener) {
        if (!(mBaseLoginExec instanceof LoginByWeChat)) {
            if (mBaseLoginExec != null) {
                mBaseLoginExec.release();
            }
            mBaseLoginExec = new LoginByWeChat<>(tClass);
        }
        ((LoginByWeChat) mBaseLoginExec).login(listener);
    }

    /**
     * Unlike the code-login overloads, the bind calls do not log out first.
     */
    @Override
    public void bindByWechat(Bundle mBundle, WechatBindListener listener) {
        WXAccount.getInstance().bindByWXCode(mBundle, listener);
    }

    @Override
    public void bindByWechat(String code, String state, WechatBindListener listener) {
        WXAccount.getInstance().bindByWXCode(code, state, listener);
    }

    /**
     * Starts the QQ flow from the given activity. The caller later passes the QQ user info JSON to
     * handleQQActivityResult, which forwards it to QQAccount.trilateralLogin.
     */
    @Override
    public void loginByQQ(Activity activity, QQLoginClientListener listener) {
        QQAccount.getInstance().login(activity, listener);
    }

    @Override
    public void handleQQActivityResult(JSONObject qqUserInfo) {
        QQAccount.getInstance().trilateralLogin(qqUserInfo);
    }

    /**
     * Needs no context, unlike isQQInstall, which takes one per call.
     */
    @Override
    public boolean isWechatInstall() {
        return WXAccount.getInstance().isWxInstalled();
    }

    @Override
    public boolean isQQInstall(Context context) {
        return QQAccount.getInstance().isInstall(context);
    }

    /**
     * Both bind flags come from the manager's stored state, not from a network call.
     */
    @Override
    public boolean isWechatBind() {
        return accountInfoManager.isWechatBind();
    }

    @Override
    public boolean isPhoneBind() {
        return accountInfoManager.isPhoneBind();
    }

    /**
     * Releases the executor but keeps the reference, so a later WeChat client call reuses that
     * same LoginByWeChat instead of building a new one.
     */
    @Override
    public void releaseLoginResource() {
        if (mBaseLoginExec != null) {
            mBaseLoginExec.release();
        }
        QQAccount.getInstance().release();
        WXAccount.getInstance().release();
    }

    /**
     * The dispatcher is a shared singleton, so a registration stays until
     * unRegisterUserStatusListener is called with the same listener.
     */
    @Override
    public void registerUserStatusListener(UserStatusListener listener) {
        UserStatusDispatcher.getInstance().registerListener(listener);
    }

    @Override
    public void unRegisterUserStatusListener(UserStatusListener mListener) {
        UserStatusDispatcher.getInstance().unRegisterListener(mListener);
    }

    //支持第三方统一接口，传入第三方账号类型
    @Override
    public void loginByThirdparty(ThirdpartyLoginListener<T> listener, String id, String token, String key, String otherId, String appId, String accountType) {
        // After logging out, all six strings and the listener go to ThirdpartyAccount unchanged,
        // with accountType choosing the provider there.
        logout();
        ThirdpartyAccount.getInstance().loginByThirdparty(listener, id, token, key, otherId, appId, accountType);
    }

    @Override
    public void loginByJiguang(ThirdpartyLoginListener<T> listener, String loginToken) {
        // A single-token login; the token is forwarded as given after the logout.
        logout();
        ThirdpartyAccount.getInstance().loginByJiguang(listener, loginToken);
    }

    @Override
    public void loginByShanyan(ThirdpartyLoginListener<T> listener, String loginToken, String operatorType) {
        // Same as loginByJiguang, with operatorType forwarded alongside the token.
        logout();
        ThirdpartyAccount.getInstance().loginByShanyan(listener, loginToken, operatorType);
    }

    @Override
    public void getEmailLoginCode(String strEmail, EmailLoginCodeListener listener) {
        // Requests a code only, so there is no logout and no login state changes here.
        EmailAccount.getInstance().getEmailLoginCode(strEmail, listener);
    }

    @Override
    public void loginWithEmailCode(String strEmail, String strVerifyCode, EmailLoginListener<T> listener) {
        // Logs out before the code login, and passes tClass for the resulting user model.
        logout();
        EmailAccount.getInstance().loginWithEmailCode(strEmail, strVerifyCode, tClass, listener);
    }

    @Override
    public void checkAccountInfoWithEmail(String strEmail, String strPassword, EmailCheckListener emailCheckListener) {
        // A check only: email and password are forwarded without touching the login state.
        EmailAccount.getInstance().checkEmailInfo(strEmail, strPassword, emailCheckListener);
    }

    @Override
    public void loginByPasswordWithEmail(String strEmail, String strPassword, String strVerifyCode, EmailLoginListener<T> userModelNvwaIOCallback) {
        // Logs out first; the verify code is forwarded along with the email and password.
        logout();
        EmailAccount.getInstance().loginByPasswordWithEmail(strEmail, strPassword, strVerifyCode, tClass, userModelNvwaIOCallback);
    }

    @Override
    public void setPasswordWithEmal(String strEmail, String strPassword, EmailPwdListener listener) {
        // Forwards email and password without changing the login state.
        EmailAccount.getInstance().setPasswordWithEmal(strEmail, strPassword, listener);
    }

    @Override
    public void getVerifyCodeWithEmail(String strEmail, EmailLoginCodeListener listener) {
        EmailAccount.getInstance().getVerifyCodeWithEmail(strEmail, listener);
    }

    @Override
    public void verifierEmailCodeWithEmal(String strEmail, String strVerifyCode, EmailVerifierListener listener) {
        // Checks a code for the given email without logging in or out.
        EmailAccount.getInstance().verifierEmailCodeWithEmal(strEmail, strVerifyCode, listener);
    }

    @Override
    public void checkAccountInfoWithPhone(String strPhone, String strCountryCode, String strPassword, PhoneCheckListener phoneCheckListener) {
        // The phone counterpart of checkAccountInfoWithEmail; strCountryCode is forwarded next to
        // the number.
        PhoneAccount.getInstance().checkPhoneInfo(strPhone, strCountryCode, strPassword, phoneCheckListener);
    }


    @Override
    public void loginByPasswordWithPhone(String strPhone, String strCountryCode, String strPassword, String strVerifyCode, PhoneLoginListener<T> userModelNvwaIOCallback) {
        // Logs out before the phone password login, and passes tClass for the resulting model.
        logout();
        PhoneAccount.getInstance().loginByPasswordWithPhone(strPhone, strCountryCode, strPassword, strVerifyCode, tClass, userModelNvwaIOCallback);
    }

    @Override
    public void getVerifyCodeWithPhone(String strPhone, String strCountryCode, PhoneLoginCodeListener getVerifyListener) {
        // Requests a code for phone plus country code; login state is left as is.
        PhoneAccount.getInstance().getVerifyCodeWithPhone(strPhone, strCountryCode, getVerifyListener);
    }

    @Override
    public void verifierPhoneCodeWithPhone(String strPhone, String strCountryCode, String strVerifyCode, PhoneVerifierListener verifierListener) {
        // Checks a code without changing login state; the phone counterpart of
        // verifierEmailCodeWithEmal.
        PhoneAccount.getInstance().verifierPhoneCodeWithPhone(strPhone, strCountryCode, strVerifyCode, verifierListener);
    }

    @Override
    public void setPasswordWithPhone(String strPhone, String strCountryCode, String strPassword, PhonePwdListener listener) {
        // Sets the password through PhoneAccount with country code and phone; no logout happens
        // here.
        PhoneAccount.getInstance().setPasswordWithPhone(strPhone, strCountryCode, strPassword, listener);
    }

}
