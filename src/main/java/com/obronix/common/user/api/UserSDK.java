/*
 * Generic facade over the UserService registered in ServiceLocator. init looks the service up and
 * initializes it with the model class supplied by the subclass. Every other method forwards its
 * arguments unchanged to that service, covering session state, saving and updating the model or
 * profile, phone, WeChat, QQ and visitor login, phone and WeChat binding, logout and logoff. The
 * single userService field is the only state. It stays null until init runs, so any other call
 * before init throws NullPointerException.
 */
package com.obronix.common.user.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;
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

import app.startup.ServiceLocator;

import java.util.Map;

public abstract class UserSDK<T extends NvwaUserModel> {
    /**
     * Public and mutable. init assigns it, and it holds null before that.
     */
    public UserService<T> userService = null;

    public void init(Context context) {
        // UserComponent.beforeAppCreate registers this service, so init must run after it. The raw
        // UserService lookup is assigned to UserService<T> without a type check.
        userService = ServiceLocator.getInstance().getService(UserService.class);
        userService.init(context, getModelClass());
    }

    /**
     * Subclasses return the class object for their T, which init hands to the service together
     * with the context.
     */
    public abstract Class<T> getModelClass();




    public T getUserModel() {
        // Like the other getters below, this only reads from the service and holds no cached copy
        // in this class.
        return userService.getUserModel();
    }

    public boolean isLogin() {
        return userService.isLogin();
    }

    public long getUid() {
        return userService.getUid();
    }

    public String getSession() {
        return userService.getSession();
    }

    public void saveFlutterUserModel(String userString, SaveUserModelListener listener) {
        // Takes the user as a JSON string instead of a typed model and passes it through as is.
        userService.saveFlutterUserModel(userString, listener);
    }

    /**
     * 保存 UserModel User类的具体实现 由各个App项目自己定义
     *
     */
    public void saveUserModel(T userModel, SaveUserModelListener listener) {
        // The listener is handed to the service, so results come from there and not from this
        // class.
        userService.saveUserModel(userModel, listener);
    }

    public void updateFlutterUserProfile(String userString, UpdateUserProfileListener listener) {
        userService.updateFlutterUserProfile(userString, listener);
    }

    /**
     * @param fields 需要更新的字段
     */
    public void updatePartialUserProfile(Map<String, Object> fields, UpdateUserProfileListener listener) {
        // The map is serialized with NwGson and sent to the same service method as the String
        // overload. For example, a map holding one entry nick→"a" becomes a one-key JSON object.
        userService.updatePartialUserProfile(NwGson.get().toJson(fields), listener);
    }

    /**
     * @param fields 需要更新的字段的Json字符串
     */
    public void updatePartialUserProfile(String fields, UpdateUserProfileListener listener) {
        // The string is passed through without validation, so it must already be the JSON of the
        // fields to update.
        userService.updatePartialUserProfile(fields, listener);
    }

    public void fetchUserModel(FetchUserModelListener<T> listener) {
        userService.fetchUserModel(listener);
    }

    public void checkSession(SessionCheckListener listener) {
        // This method is named checkSession, but the service method it calls is sessionCheck.
        userService.sessionCheck(listener);
    }

    public void loginByWeChat(Bundle data, WechatLoginListener<T> listener) {
        // One overload takes a Bundle and the next takes a code string. Both are forwarded to the
        // service overloads of the same name.
        userService.loginByWeChat(data, listener);
    }

    public void loginByWeChat(String code, WechatLoginListener<T> listener) {
        userService.loginByWeChat(code, listener);
    }

    public void loginByWeChatClient(WechatLoginClientListener listener) {
        userService.loginByWeChatClient(listener);
    }

    public void loginByPhone(String countryCode, String phone, String code, PhoneLoginListener<T> listener) {
        userService.loginByPhone(countryCode, phone, code, listener);
    }

    public void getPhoneLoginCode(String countryCode, String phone, PhoneLoginCodeListener listener) {
        userService.getPhoneLoginCode(countryCode, phone, listener);
    }

    public void getOldPhoneReBindCode(String countryCode, String phone, OldPhoneRebindCodeListener listener) {
        userService.getOldPhoneReBindCode(countryCode, phone, listener);
    }

    public void phoneReBindOldCheck(String countryCode, String phone, String code, OldPhoneRebindListener listener) {
        userService.phoneReBindOldCheck(countryCode, phone, code, listener);
    }

    public void getNewPhoneReBindCode(String countryCode, String phone, int type, String token, NewPhoneRebindCodeListener listener) {
        // type and token are not read here, only passed on.
        userService.getNewPhoneReBindCode(countryCode, phone, type, token, listener);
    }

    public void phoneReBindNewCheck(String countryCode, String phone, String code, NewPhoneRebindListener listener) {
        userService.phoneReBindNewCheck(countryCode, phone, code, listener);
    }

    public void visitorLogin(int type, VisitorLoginListener<T> listener) {
        userService.visitorLogin(type, listener);
    }

    public void clearUserModel() {
        userService.clearUserModel();
    }


    public void logoff(LogoffListener listener) {
        // Unlike logout, logoff takes a listener, and each forwards to its own service method.
        userService.logoff(listener);
    }

    public void bindByWechat(Bundle data, WechatBindListener listener) {
        userService.bindByWechat(data, listener);
    }

    public void bindByWechat(String code, WechatBindListener listener) {
        userService.bindByWechat(code, listener);
    }

    public void bindByWechatClient(WechatBindClientListener listener) {
        userService.bindByWechatClient(listener);
    }



    public String getPhone() {
        return userService.getPhone();
    }

    public boolean isPhoneBind() {
        return userService.isPhoneBind();
    }

    public boolean isWechatBind() {
        return userService.isWechatBind();
    }

    public void getPhoneBindCode(String countryCode, String phone, PhoneBindCodeListener listener) {
        userService.getPhoneBindCode(countryCode, phone, listener);
    }

    public void phoneBind(String countryCode, String phone, String code, PhoneBindListener listener) {
        userService.phoneBind(countryCode, phone, code, listener);
    }

    public void logout() {
        userService.logout();
    }

    public boolean isQQInstalled(Context context) {
        // The service method is named isQQInstall, and the Context is passed through unchanged.
        return userService.isQQInstall(context);
    }

    public void loginByQQClient(Activity activity, QQLoginClientListener<T> listener) {
        // Forwards to the service's loginByQQ with the same Activity and listener.
        userService.loginByQQ(activity, listener);
    }

    public void updateUserModelCache(T userModel, SaveUserModelListener listener) {
        // Uses its own service method, updateUserModelCache, separate from the one saveUserModel
        // calls.
        userService.updateUserModelCache(userModel, listener);
    }
}
