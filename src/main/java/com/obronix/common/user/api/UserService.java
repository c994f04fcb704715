package com.obronix.common.user.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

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

public interface UserService<T extends NvwaUserModel> {
    /**
     * 初始化
     *
     * @param context    context
     * @param modelClass 用户信息的类型
     */
    void init(Context context, Class<T> modelClass);

    boolean isQQInstall(Context context);

    /**
     * QQ登录
     *
     * @param activity 当前界面
     * @param listener 登录结果的监听
     */
    void loginByQQ(Activity activity, QQLoginClientListener listener);

    /**
     * @param jsonObject QQ授权返回的json对象
     */
    void handleQQActivityResult(JSONObject jsonObject);

    /**
     * @param listener 查询回调
     */
    void sessionCheck(SessionCheckListener listener);

    /**
     * 获取已存储在本地的用户信息
     *
     * @return T
     */
    T getUserModel();

    /**
     * 是否已登陆
     *
     * @return boolean
     */
    boolean isLogin();

    /**
     * 清除本地的用户信息
     */
    void clearUserModel();

    /**
     * @param listener 注销结果的监听
     */
    void logoff(LogoffListener listener);

    /**
     * @return long
     */
    long getUid();

    String getSession();

    /**
     * 退出登陆
     */
    void logout();

    /**
     * @param jsonString 用户信息的Json字符串
     * @param listener   存储结果的监听
     */
    void saveFlutterUserModel(String jsonString, SaveUserModelListener listener);

    /**
     * 保存 UserModel User类的具体实现 由各个App项目自己定义
     *
     * @param userModel 用户信息
     * @param listener  存储结果的监听
     */
    void saveUserModel(T userModel, SaveUserModelListener listener);

    /**
     * @param userModelJson 用户信息
     * @param listener      存储结果的监听
     */
    void updateFlutterUserProfile(String userModelJson, UpdateUserProfileListener listener);

    /**
     * @param userModelJson 需要更新的字段的Json字符串
     * @param listener      存储结果的监听
     */
    void updatePartialUserProfile(String userModelJson, UpdateUserProfileListener listener);

    /**
     * @param userModel 用户信息
     * @param listener  存储结果的监听
     */
    void updateUserModelCache(T userModel, SaveUserModelListener listener);

    /**
     * @param listener UserModel的监听
     */
    void fetchUserModel(FetchUserModelListener listener);

    /**
     * 判断是否安装了微信客户端
     *
     * @return boolean是否安装了微信客户端
     */
    boolean isWechatInstall();

    /**
     * 通过微信授权登录
     *
     * @param code     登陆码，由微信提供
     * @param listener 登录结果的监听
     */
    void loginByWeChat(String code, WechatLoginListener<T> listener);

    /**
     * 由微信授权结果登录
     *
     * @param data     授权结果
     * @param listener 登录结果的监听
     */
    void loginByWeChat(Bundle data, WechatLoginListener<T> listener);

    /**
     * 微信授权登录
     *
     * @param listener 登录结果的监听
     */
    void loginByWeChatClient(final WechatLoginClientListener listener);

    /**
     * @param countryCode 国家代码
     * @param phone       手机号码
     * @param code        验证码
     * @param listener    登录结果的监听
     */
    void loginByPhone(String countryCode, String phone, String code, PhoneLoginListener<T> listener);

    /**
     * @param countryCode 国家代码
     * @param phone       手机号码
     * @param listener    验证码获取结果的监听
     */
    void getPhoneLoginCode(String countryCode, String phone, PhoneLoginCodeListener listener);

    /**
     * 游客登陆
     *
     * @param type     登陆类型
     * @param listener 登录结果的监听
     */
    void visitorLogin(int type, VisitorLoginListener listener);

    /**
     * 获取原手机号码换绑验证码
     * @param countryCode 国家代码
     * @param phone       手机号码
     * @param listener    验证码获取结果的监听
     */
    void getOldPhoneReBindCode(String countryCode, String phone, OldPhoneRebindCodeListener listener);

    /**
     * 验证码验证
     *
     * @param phone       手机号码
     * @param countryCode 国家代码
     * @param code        验证码
     * @param listener    验证码校验结果的监听
     */
    void phoneReBindOldCheck(String phone, String countryCode, String code, OldPhoneRebindListener listener);


    /**
     * 获取新手机号码换绑验证码
     *
     * @param phone       手机号码
     * @param countryCode 国家代码
     * @param type        类型
     * @param token       校验凭证
     * @param listener    验证码获取结果的监听
     */
    void getNewPhoneReBindCode(String phone, String countryCode, int type, String token, NewPhoneRebindCodeListener listener);

    /**
     * 更换手机号码的方法
     *
     * @param phone       手机号码
     * @param countryCode 国家代码
     * @param code        验证码
     * @param listener    验证码校验结果的监听
     */
    void phoneReBindNewCheck(String phone, String countryCode, String code, NewPhoneRebindListener listener);


    /**
     * 绑定检查
     *
     * @param callback 结果回调
     */
    void bindInfoCheck(Callback<PhoneBindInfoModel, String> callback);

    String getPhone();

    boolean isPhoneBind();

    /**
     * 是否已绑定微信账号
     *
     * @return boolean
     */
    boolean isWechatBind();

    /**
     * 通过微信授权绑定已登录账号
     *
     * @param code     微信授权码
     * @param listener 结果回调
     */
    void bindByWechat(String code, WechatBindListener listener);

    /**
     * 通过微信授权结果绑定已登录账号
     *
     * @param data     授权结果
     * @param listener 结果回调
     */
    void bindByWechat(Bundle data, WechatBindListener listener);

    /**
     * 释放登录资源
     */
    void releaseLoginResource();

    /**
     * 绑定微信
     *
     * @param listener 结果回调
     */
    void bindByWechatClient(WechatBindClientListener listener);

    /**
     * 获取绑定验证码
     * @param countryCode 国家代码
     * @param phone       手机号码
     * @param listener    验证码获取结果的监听
     */
    void getPhoneBindCode(String countryCode, String phone, PhoneBindCodeListener listener);

    /**
     * 校验验证码 成功后直接绑定手机号码
     *
     * @param countryCode 国家代码
     * @param phone       手机号码
     * @param code        验证码
     * @param listener    绑定手机号码结果监听
     */
    void phoneBind(String countryCode, String phone, String code, PhoneBindListener listener);
}
