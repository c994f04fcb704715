/*
 * Builds and sends the user module's login, phone-binding, rebind and profile requests as rx
 * Observables. Each public method fills a ParamEntity subclass whose @URLBuilder.Path annotation
 * names a builder class and URL key. It then hands that param to HttpWorkerWrapper get, post or
 * postJsonString, with a response wrapper typed for the expected reply model. Profile updates
 * first pass their JSON through sanitizeJson, which strips age and uid. The old-phone check
 * replies with a seq_id, and the new-phone code request sends a seq_id field. The two third-party
 * methods share the static lastRequestTime, so a call to either is short-circuited within one
 * second of the last accepted call to either.
 */
package com.obronix.common.user.manager;

import com.quavatro.ingkee.network.builder.DefaultURLBuilder;
import com.quavatro.ingkee.network.builder.URLBuilder;
import com.quavatro.ingkee.network.http.NetworkCallback;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.NvwaUserURLBuilder;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;
import com.obronix.common.user.entities.BaseModel;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;

import rx.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录模块的network management。
 * <p/>
 * 管理所有的网络请求函数，统一管理参数和回调监听器等。
 */
public class LoginNetManager {

    /**
     * Wall-clock time in milliseconds of the last third-party login or bind that went on to the
     * network, or -1 until the first one. It is set before the request is sent, so a request that
     * later fails still starts the one-second window.
     */
    public static long lastRequestTime = -1L;

    /**
     * 参数
     */

    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_SESSION_CHECK")
    public static class CheckSessionRespondParam extends ParamEntity {
        /**
         * Session id to check, copied from the checkSession argument.
         */
        public String sid;
    }

    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_LOGOFF")
    public static class LogoffParam extends ParamEntity {
        public String app_type;
    }

    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_BIND_QUERY")
    public static class PhoneBindInfoParam extends ParamEntity {
    }

    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "BIND_SEND_CODE")
    public static class PhoneBindCodeParam extends ParamEntity {
        public String phone;
        public String region;
    }

    /**
     * Unlike most params in this class, the annotation here names NvwaUserURLBuilder instead of
     * NvwaURLBuilder; OldPhoneReBindParam does the same.
     */
    @URLBuilder.Path(builder = NvwaUserURLBuilder.class, urlKey = "BIND_CHECK_CODE")
    public static class PhoneBindParam extends ParamEntity {
        public String phone;
        public String code;
        /**
         * Filled from phoneBind's request_id argument.
         */
        public String request_id;
        public long uid;
        public String app_type;
    }

    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "PHONE_SEND_CODE")
    public static class PhoneLoginCodeParam extends ParamEntity {
        public String phone;
        public String region;
    }

    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_PHONE_LOGIN")
    public static class PhoneLoginParam extends ParamEntity {
        public String phone;
        public String code;
        public String request_id;
    }

    /**
     * 请求老手机换绑
     */
    @URLBuilder.Path(builder = NvwaUserURLBuilder.class, urlKey = "REBIND_SEND_OLD_CODE")
    public static class OldPhoneReBindParam extends ParamEntity {
        public String phone;
        public String region;
        public long uid;
    }

    /**
     * 校验老手机验证码
     */
    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "REBIND_CHECK_CUR_CODE")
    public static class PhoneReBindOldCheckParam extends ParamEntity {
        public String phone;
        public String code;
        public long uid;
        /**
         * Receives the seq_id argument of checkOldPhoneRebind.
         */
        public String request_id;
    }

    /**
     * 请求新手机验证码
     */
    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "REBIND_SEND_NEW_CODE")
    public static class NewPhoneLoginCodeParam extends ParamEntity {
        public String phone;
        public String region;
        public long uid;
        /**
         * Passed through from sendNewPhoneLoginCode unchanged; nothing here checks its range.
         */
        public int force;
        /**
         * Filled from the seqId argument; the old-phone check reply carries a value under the same
         * seq_id key.
         */
        public String seq_id;
    }

    /**
     * 校验新手机验证码
     */
    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "REBIND_CHECK_NEW_CODE")
    public static class PhoneReBindNewCheckParam extends ParamEntity {
        public String phone;
        public String code;
        public long uid;
        /**
         * Receives the seq_id argument of checkNewPhoneRebind.
         */
        public String request_id;
        public String app_type;
    }

    /**
     * 游客登录
     */
    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "USER_VISITOR_LOGIN")
    public static class VisitorLoginParam extends ParamEntity {
        public int visitor;
        public String app_type;
    }

    /**
     * 获取用户信息
     */
    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "USER_PROFILE_GET")
    public static class GetModelParam extends ParamEntity {
        /**
         * Id of the logged-in user making the request.
         */
        public long uid;
        /**
         * Id of the user whose profile is requested, which need not equal uid.
         */
        public long id;
    }

    /**
     * 更新用户信息
     */
    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "USER_PROFILE_UPDATE")
    public static class PostModelParam extends ParamEntity {
        /**
         * Sanitized profile JSON text set by postProfileJson; it is left null when the input
         * cannot be parsed, and the request is still sent.
         */
        public String data;
    }

    /**
     * 更新部分字段用户信息
     */
    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "USER_PROFILE_UPDATE_V2")
    public static class UpdatePartialProfileParams extends ParamEntity {
        /**
         * Filled the same way by updatePartialProfile, including staying null on a parse failure.
         */
        public String data;
    }

    /**
     * 第三方登录
     */
    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_THIRDPART_LOGIN")
    public static class TrilateralLoginParam extends ParamEntity {
        public String plat;
        public String app_id;
        public String openid;
        public String code;
        public String access_token;
        public String app_type;
    }

    /**
     * 第三方绑定
     */
    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_THIRD_BIND")
    public static class TrilateralBindParam extends ParamEntity {
        public String plat;
        public String app_id;
        public String openid;
        public String code;
        public String access_token;
        public String app_type;
    }

    /**
     * 检查session。
     *
     * @param sid session id。
     */
    public static Observable<RspInkeDefault<SessionCheckRespondModel>> checkSession(String sid) {
        CheckSessionRespondParam param = new CheckSessionRespondParam();
        param.sid = sid;
        // Sent as GET with no callback; the reply is parsed into SessionCheckRespondModel inside
        // RspInkeDefault.
        return HttpWorkerWrapper.<RspInkeDefault<SessionCheckRespondModel>>get(param, new RspInkeDefault<>(SessionCheckRespondModel.class), null, (byte) 0);
    }

    /**
     * 注销用户。
     */
    public static Observable<RspInkeDefault<BaseModel>> logoff() {
        LogoffParam param = new LogoffParam();
        // logoff takes no arguments, and the platform tag is hard-coded, as it is in every param
        // here that has an app_type field.
        param.app_type = "android";
        return HttpWorkerWrapper.<RspInkeDefault<BaseModel>>get(param, new RspInkeDefault<>(BaseModel.class), null, (byte) 0);
    }

    /**
     * 给指定电话号码发送绑定信息
     */
    public static Observable<RspInkeDefault<PhoneCodeRespondModel>> sendPhoneBindCode(String phone, String region) {
        PhoneBindCodeParam param = new PhoneBindCodeParam();
        param.phone = phone;
        param.region = region;
        // Posted with no callback; the reply is read as PhoneCodeRespondModel, the same model the
        // login and rebind code requests use.
        return HttpWorkerWrapper.<RspInkeDefault<PhoneCodeRespondModel>>post(param, new RspInkeDefault<>(PhoneCodeRespondModel.class), null, (byte) 0);
    }

    /**
     * 为登录获取短信验证码。
     */
    public static Observable<RspInkeDefault<PhoneCodeRespondModel>> sendPhoneLoginCode(String phone, String region) {
        PhoneLoginCodeParam param = new PhoneLoginCodeParam();
        param.phone = phone;
        param.region = region;
        // Same request shape as sendPhoneBindCode; only the param class, and with it the URL key,
        // differs.
        return HttpWorkerWrapper.<RspInkeDefault<PhoneCodeRespondModel>>post(param, new RspInkeDefault<>(PhoneCodeRespondModel.class), null, (byte) 0);
    }

    /**
     * Call this api to request a code on the old phone for changing
     */
    public static Observable<RspInkeDefault<PhoneCodeRespondModel>> sendOldPhoneRebindCode(String region, String phone, long uid) {
        // Note the argument order region, phone, uid: both leading arguments are Strings, so
        // swapping them still compiles and sends the phone as the region.
        OldPhoneReBindParam params = new OldPhoneReBindParam();
        params.phone = phone;
        params.region = region;
        params.uid = uid;
        return HttpWorkerWrapper.<RspInkeDefault<PhoneCodeRespondModel>>post(params, new RspInkeDefault<>(PhoneCodeRespondModel.class), null, (byte) 0);
    }

    /**
     * Check the old phone code
     */
    public static Observable<RspInkeDefault<OldPhoneRebindRespondModel>> checkOldPhoneRebind(long uid, String code, String seq_id, String phone) {
        PhoneReBindOldCheckParam params = new PhoneReBindOldCheckParam();
        params.phone = phone;
        params.code = code;
        params.uid = uid;
        // The caller's seq_id goes out as request_id; the reply model exposes a Data.seqId under
        // the same seq_id key that sendNewPhoneLoginCode sends.
        params.request_id = seq_id;
        return HttpWorkerWrapper.<RspInkeDefault<OldPhoneRebindRespondModel>>post(params, new RspInkeDefault<>
                        (OldPhoneRebindRespondModel.class),
                null, (byte) 0);
    }

    /**
     * Call this api to request new code for changing
     */
    public static Observable<RspInkeDefault<PhoneCodeRespondModel>> sendNewPhoneLoginCode(String region, String phone, long uid, int force, String seqId) {
        // Region again comes first, as in sendOldPhoneRebindCode, so the two String arguments must
        // not be swapped.
        NewPhoneLoginCodeParam params = new NewPhoneLoginCodeParam();
        params.phone = phone;
        params.uid = uid;
        params.region = region;
        params.force = force;
        params.seq_id = seqId;
        return HttpWorkerWrapper.<RspInkeDefault<PhoneCodeRespondModel>>post(params, new RspInkeDefault<>(PhoneCodeRespondModel.class), null, (byte) 0);
    }

    /**
     * Check the new phone code
     */
    public static Observable<RspNvwaDefault<PhoneBindInfoModel>> checkNewPhoneRebind(long uid, String code, String seq_id, String phone) {
        PhoneReBindNewCheckParam params = new PhoneReBindNewCheckParam();
        params.phone = phone;
        params.code = code;
        params.uid = uid;
        params.request_id = seq_id;
        params.app_type = "android";
        // Unlike checkOldPhoneRebind, this step adds app_type and parses the reply as
        // PhoneBindInfoModel inside RspNvwaDefault rather than RspInkeDefault.
        return HttpWorkerWrapper.<RspNvwaDefault<PhoneBindInfoModel>>post(params, new RspNvwaDefault<>(PhoneBindInfoModel.class), null, (byte) 0);
    }

    /**
     * 通过电话号码及验证码登录。
     *
     * @param phone      phone。
     * @param code       验证码。
     * @param request_id 请求id。
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> phoneLogin(String phone, String code, String request_id, Class<T> c) {
        PhoneLoginParam param = new PhoneLoginParam();
        param.phone = phone;
        param.code = code;
        param.request_id = request_id;
        // The caller picks the NvwaUserModel subclass through c, and RspNvwaDefault is built for
        // it; visitorLogin, getUserProfile, updatePartialProfile and trilateralLogin take their
        // reply type the same way.
        return HttpWorkerWrapper.<RspNvwaDefault<T>>post(param, new RspNvwaDefault<>(c), null, (byte) 0);
    }

    /**
     * 绑定手机
     *
     * @param phone      phone
     * @param code       验证码
     * @param request_id request_id
     */
    public static Observable<RspNvwaDefault<PhoneBindInfoModel>> phoneBind(String phone, String code, String request_id, long uid) {
        PhoneBindParam param = new PhoneBindParam();
        param.phone = phone;
        param.uid = uid;
        param.code = code;
        param.request_id = request_id;
        param.app_type = "android";
        // Sends uid and app_type besides the code and parses the reply as PhoneBindInfoModel, as
        // checkNewPhoneRebind does.
        return HttpWorkerWrapper.<RspNvwaDefault<PhoneBindInfoModel>>post(param, new RspNvwaDefault<>(PhoneBindInfoModel.class), null, (byte) 0);
    }

    /**
     * 游客登录。
     *
     * @param classType 返回数据类型。
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> visitorLogin(int visitor, Class<T> classType) {
        VisitorLoginParam param = new VisitorLoginParam();
        // The visitor flag is forwarded as given; no value is checked here.
        param.visitor = visitor;
        param.app_type = "android";
        return HttpWorkerWrapper.<RspNvwaDefault<T>>post(param, new RspNvwaDefault<>(classType), null, (byte) 0);
    }

    /**
     * 同步用户信息。
     *
     * @param profile 个人信息。
     */
    public static Observable<RspInkeDefault<BaseModel>> updateProfile(NvwaUserProfile profile) {
        // Serialises the profile with toJson and reuses postProfileJson, so age and uid are
        // stripped here too; a null profile throws NullPointerException before any request is
        // built.
        return postProfileJson(profile.toJson());
    }

    /**
     * 解析json并去掉age和uid字段，解析失败时返回null。
     */
    public static JSONObject sanitizeJson(String json) {
        JSONObject jsonObj = null;
        try {
            // Example: {"nick":"a","age":20,"uid":5} comes back as {"nick":"a"}; keys that are
            // absent are simply skipped by the has checks.
            jsonObj = new JSONObject(json);
            if (jsonObj.has("age")) {
                jsonObj.remove("age");
            }
            if (jsonObj.has("uid")) {
                jsonObj.remove("uid");
            }
            return jsonObj;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Partially update profile fields
     *
     * @param json request json
     * @return result
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> updatePartialProfile(String json, Class<T> classType) {
        UpdatePartialProfileParams param = new UpdatePartialProfileParams();
        // The only method here that attaches a builder to its param directly, an NvwaURLBuilder
        // with request type 6, before posting.
        DefaultURLBuilder builder = new NvwaURLBuilder();
        builder.setRequestType((byte) 6);
        param.builder(builder);

        JSONObject jsonObj = sanitizeJson(json);
        // On a parse failure data stays null and the request still goes out.
        if (jsonObj != null) {
            param.data = jsonObj.toString();
        }
        return HttpWorkerWrapper.<RspNvwaDefault<T>>post(param, new RspNvwaDefault<>(classType), null, (byte) 0);
    }

    /**
     * 同步用户信息。
     *
     * @param json :个人json信息。
     */
    public static Observable<RspInkeDefault<BaseModel>> postProfileJson(String json) {
        PostModelParam param = new PostModelParam();
        JSONObject jsonObj = sanitizeJson(json);
        if (jsonObj != null) {
            param.data = jsonObj.toString();
        }
        // The only call here through postJsonString, and it takes BaseModel as its type argument
        // instead of the wrapper type.
        return HttpWorkerWrapper.<BaseModel>postJsonString(param, new RspInkeDefault<>(BaseModel.class), null, (byte) 0);
    }

    /**
     * 获取指定用户的信息。
     *
     * @param uid 登录用户id
     * @param id  要查询的用户id
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> getUserProfile(long uid, long id, Class<T> classType) {
        GetModelParam param = new GetModelParam();
        param.uid = uid;
        param.id = id;
        // Sent as GET, like checkSession and logoff; the other methods use post or postJsonString.
        return HttpWorkerWrapper.<RspNvwaDefault<T>>get(param, new RspNvwaDefault<>(classType), null, (byte) 0);
    }

    /**
     * 第三方登录
     *
     * @param plat         平台号
     * @param app_id       应用id
     * @param openid       openid
     * @param code         code
     * @param access_token access_token
     * @param callback     回调
     * @param classType    返回数据类型
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> trilateralLogin(String plat, String app_id, String openid, String code, String access_token,
                                                                                    NetworkCallback<RspNvwaDefault<T>> callback, Class<T> classType) {
        // 距上次请求不足1秒时直接返回空结果
        if (lastRequestTime != -1 && System.currentTimeMillis() - lastRequestTime < 1000) {
            // The short-circuit response is a freshly constructed RspNvwaDefault that never
            // reaches the network, and the callback is not invoked for it.
            RspNvwaDefault<T> rspDefault = new RspNvwaDefault<>(classType);
            return Observable.just(rspDefault);
        }
        // Example: with lastRequestTime at 10000, a call at 10500 gives 500 < 1000 and is
        // short-circuited without touching the timer; a call at 11000 gives 1000, proceeds and
        // moves the timer to 11000.
        lastRequestTime = System.currentTimeMillis();
        TrilateralLoginParam param = new TrilateralLoginParam();
        param.plat = plat;
        param.app_id = app_id;
        param.openid = openid;
        param.code = code;
        param.access_token = access_token;
        param.app_type = "android";
        // trilateralLogin is the only method in this class that hands a non-null callback to
        // HttpWorkerWrapper.
        return HttpWorkerWrapper.<RspNvwaDefault<T>>post(param, new RspNvwaDefault<>(classType), callback, (byte) 0);
    }

    /**
     * Binds a third-party account and shares lastRequestTime with trilateralLogin, so a bind
     * within one second of an accepted login, or a login after a bind, is short-circuited. It
     * takes no callback and parses the reply as PhoneBindInfoModel.
     */
    public static Observable<RspNvwaDefault<PhoneBindInfoModel>> trilateralBind(String plat, String app_id, String openid, String code, String access_token) {
        // 距上次请求不足1秒时直接返回空结果
        if (lastRequestTime != -1 && System.currentTimeMillis() - lastRequestTime < 1000) {
            RspNvwaDefault<PhoneBindInfoModel> rspDefault = new RspNvwaDefault<>(PhoneBindInfoModel.class);
            return Observable.just(rspDefault);
        }
        // Same timer update as in trilateralLogin, so the one-second window restarts from an
        // accepted bind too.
        lastRequestTime = System.currentTimeMillis();
        TrilateralBindParam param = new TrilateralBindParam();
        param.plat = plat;
        param.app_id = app_id;
        param.openid = openid;
        param.code = code;
        param.access_token = access_token;
        param.app_type = "android";
        return HttpWorkerWrapper.<RspNvwaDefault<PhoneBindInfoModel>>post(param, new RspNvwaDefault<>(PhoneBindInfoModel.class), null, (byte) 0);
    }

}
