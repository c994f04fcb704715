/*
 * Collects the string names used on the JavaScript and native bridge: command names (the JS and
 * Native values) and the field keys read from or written into each command's data object. Every
 * member is a public static final String literal with no logic, so each is a compile-time constant
 * that Java inlines into the classes using it; changing a value means recompiling those callers,
 * not only this class. The values, not the constant names, are what get matched. For example, the
 * call {call:'NativeShowToast',data:{msg:'msg'}} documented in YimiJSInterface pairs the
 * JS_NATIVE_SHOW_TOAST value with the JS_NATIVE_SHOW_TOAST_MSG key.
 */
package com.talrivan.akso.webview;

public class InKeJsApiContants {
//    JS API COMMAND
    public static final String JS_OPEN_NEW_FULL_WINDOW = "JSOpenNewFullWindow";
    public static final String JS_TRACE = "JSTrace";
    public static final String JS_CLOSE = "JSClose";
    public static final String JS_NAV_SET_TITLE = "JSNavSetTitle";
    public static final String JS_NAV_LEFT_ATTRIBUTE = "JSNavLeftAttribute";
    public static final String JS_NAV_RIGHT_ATTRIBUTE = "JSNavRightAttribute";
    public static final String JS_LEAVE_ROOM = "JSLeaveRoom";
    public static final String JS_CARE_ANCHOR = "JSCareAnchor";
    public static final String JS_PUSH_WEB_PAGE = "JSPushWebPage";
    public static final String JS_CLOSE_PAGE = "JSClosePage";
    public static final String JS_ENABLE_POP_GESTURE = "JSEnablePopGesture";
    public static final String JS_RESIZE_HEIGHT = "JSResizeHeight";
    /**
     * The value differs from the constant's name, so it is JSShowHomepage that a match against
     * this constant finds, not anything containing UserInfoDialog.
     */
    public static final String JS_SHOW_USER_INFO_DIALOG = "JSShowHomepage";
    public static final String JS_SHOW_GIFT_WALL = "JSShowGiftwall";
    public static final String JS_SEND_GIFT = "JSSendGift";
    public static final String JS_GIFTWALL_PAY = "JSGiftWallPay";
    public static final String JS_PLAY_WAY = "JSPlayWay";
    public static final String JS_GET_ATOM_INFO = "JSGetAtomInfo";
    public static final String JS_REQUEST_INFO = "JSRequestInfo";
    public static final String JS_COMMON_CALL = "JSCommonCall";
    /**
     * Unlike its neighbours, this value has no JS prefix; it is the call name in the
     * YimiJSInterface example, and its text travels under JS_NATIVE_SHOW_TOAST_MSG.
     */
    public static final String JS_NATIVE_SHOW_TOAST = "NativeShowToast";
    public static final   String JS_IS_EXIST_APP = "JSIsExistApp";
    /**
     * eid and packageName are field keys rather than command names, even though they sit among the
     * commands.
     */
    public final static String JS_EID = "eid";
    public final static String JS_PACKAGE_NAME = "packageName";
    public final static String JS_TUNION_SHOP = "JSTunionShop";
    public final static String JS_OPEN_APP_SCHEME = "JSOpenAppScheme";
    public final static String JS_KCARD_CHECK_ORDER = "JSKCardCheckOrder";
    public final static String JS_ENCRYPT = "JSEncryptUrl";
    public final static String JS_LOAD_FINISHED = "JSLoadFinished";
    public static final String JS_REFRESH_PERSON_CENTER = "JSRefreshPersonalCenterApi";
    public static final String JS_CLIP_BOARD = "JSClipboard";
    public static final String JS_SHOW_USER_INFO = "showUserInfo";
    public static final String JS_DATA_ANALYTICS = "JSDataAnalytics";
    public static final String JS_COMMAND_DATA_ANALYTICS = "JSCommonDataAnalytics";
    public static final String JS_LOAD_ROUTER = "JSLoadRouter";
    public static final String JS_GET_STORE_KEY = "JSGetStoreKey";
    public static final String JS_NEED_STORE_KEY = "JSNeedStoreKey";
    public static final String JS_OLD_INTERFACE = "InKeJs";
    public static final String JS_INTERFACE_SEND_INKE_NATIVEINFO = "sendInkeNativeInfo";
    public static final String JS_SHOW_DIALOG = "show_dialog";
    public static final String JS_NEED_PAY = "JSNeedPay";
    public static final String JS_SHOW_WEB_VIEW = "showWebView";
    public static final String JS_CLOSE_WEBVIEW = "close_webview";
    public static final String JS_GETVERSION = "JSGetVersion";
    public static final String JS_ROUTER_URL = "JSRouterUrl";
    public static final String JS_ROUTER = "JSRouter";
    /**
     * These two values use a double-underscore form, unlike the JS-prefixed command names above,
     * so a check written for one naming style will not match them.
     */
    public static final String JS_MESSAGE = "__inke_queue_message__";
    public static final String JS_LOADED = "__bridge_loaded__";
    public static final String JS_PROTOCAL = "inkejs";
    //使用者可以从Javascript端调用JavascriptInterface定义的注入JS API，addJavascriptInterface(Object obj, String name)；
    // 后边的名称将作为js的名称，定制到javascript上， window.name.method()即可
    public final static String JS_INTERFACE = "InkeJSAPI";



    /**
     * OPEN_PAGE and CLOSE_PAGE use lower snake case, unlike the JSOpenNewFullWindow-style command
     * names, so the two groups cannot share a prefix-based check.
     */
    public final static String OPEN_PAGE ="open_page";

    public final static String NATIVE_NAV_LEFT_CLICK = "NativeNavLeftClick";
    /**
     * NATIVE_NAV_LEFT_CLICK_TYPE, NATIVE_NAV_RIGHT_CLICK_TYPE and JS_NAV_ATTRIBUTE_TYPE all equal
     * "type". A key only has meaning together with the command it is read under, and comparing
     * values alone cannot tell which constant was meant.
     */
    public final static String NATIVE_NAV_LEFT_CLICK_TYPE = "type";

    public final static String NATIVE_NAV_RIGHT_CLICK = "NativeNavRightClick";
    public final static String NATIVE_NAV_RIGHT_CLICK_TYPE = "type";
    public final static String NATIVE_SOCKET_MSG = "NativeSocketMsg";
    public final static String NATIVE_SOCKET_MSG_MSG = "msg";

    public final static String NATIVE_TURN_TABLE_ROTATION = "NativeTurntableRotation";
    public final static String NATIVE_TURN_TABLE_ROTATION_ID = "id";
    public final static String NATIVE_TURN_TABLE_ROTATION_TIME_LEFT = "timeLeft";

    public final static String NATIVE_COMMON_CALL = "NativeCommonCall";
    public final static String NATIVE_COMMON_CALL_KEY = "key";
    public final static String NATIVE_COMMON_CALL_PARM = "parm";

    public final static String CLOSE_PAGE ="close_page";

    /**
     * "url" is also the value of JS_ENCRYPT_URL and JS_OPEN_NEW_FULL_WINDOW_URL, so those three
     * commands share one field name.
     */
    public final static String JS_PUSH_WEB_PAGE_URL ="url";
    public final static String JS_TRACE_MSG ="msg";
    public final static String JS_SHARE ="share";
    public final static String SHOW_GIFT_WALL = "showGiftWall";
    public final static String SHOW_GIFT_WALL_GIFT_ID = "giftId";

    public final static String JS_REQUEST_INFO_LIVEID="liveid";
    public final static String JS_REQUEST_INFO_BZ_TYPE="bz_type";
    public final static String JS_REQUEST_INFO_UID="uid";
    public final static String JS_REQUEST_INFO_RID="rid";
    public final static String JS_REQUEST_INFO_LIVER_UID="liver_uid";

    public final static String JS_CARE_ANCHOR_RESULT="result";
    public final static String JS_ENABLE_POP_GESTURE_PARAM="enable";
    /**
     * Two separate keys, whr and h, belong to the resize command; each is read by its own exact
     * text.
     */
    public final static String JS_RESIZE_HEIGHT_WHR = "whr";
    public final static String JS_RESIZE_HEIGHT_H = "h";
    public final static String JS_GIFTWALL_PAY_VALUE = "data";

    public final static String JS_NAV_ATTRIBUTE_TYPE = "type";
    public final static String JS_NAV_ATTRIBUTE_ICONURL = "iconUrl";
    public final static String JS_NAV_SET_TITLE_TITLE = "title";
    public final static String JS_NAV_ATTRIBUTE_HIDDEN = "hidden";
    public final static String JS_NAV_ATTRIBUTE_TITLE = "title";
    public final static String JS_NAV_ATTRIBUTE_ENABLE = "enable";
    public final static String JS_NAV_ATTRIBUTE_COLOR = "color";
    public final static String JS_NAV_ATTRIBUTE_NO_DEFAULT_ICON = "noDefaultIcon";

    public final static String JS_KCARD_CHECK_ORDER_PARAM = "phone";
    public final static String JS_NATIVE_SHOW_TOAST_MSG = "msg";
    /**
     * This is a second toast command name, separate from NativeShowToast, and it carries its text
     * under "content" rather than "msg".
     */
    public final static String JS_NATIVE_SHOW_TOAST_NEW = "showToast";
    public final static String JS_NATIVE_SHOW_TOAST_NEW_CONTENT = "content";

    public final static String JS_ENCRYPT_URL = "url";
    public final static String JS_OPEN_NEW_FULL_WINDOW_URL = "url";
    public final static String JS_NEED_PAY_PAYTYPE = "payType";

    public final static String JS_DATA_ANALYTICS_CLICK_ID = "clickId";
    /**
     * These have the same values as NATIVE_COMMON_CALL_KEY and NATIVE_COMMON_CALL_PARM, so
     * JSCommonCall and NativeCommonCall data use identical field names.
     */
    public final static String JS_COMMON_CALL_KEY = "key";
    public final static String JS_COMMON_CALL_PARM = "parm";

    /**
     * The get-store and need-store commands both use "key" and "value" as their fields.
     */
    public final static String JS_GET_STORE_KEY_VALUE = "value";
    public final static String JS_GET_STORE_KEY_KEY = "key";
    public final static String JS_NEED_STORE_KEY_VALUE = "value";
    public final static String JS_NEED_STORE_KEY_KEY = "key";

    /**
     * The version is a fixed literal and is inlined into callers like every constant here, so a
     * changed value only reaches classes that are recompiled.
     */
    public final static String JS_VERSION = "1.0.8";

    public final static String JS_VERSION_JS = "jsVersion";
    public static final String JS_CLIP_SET = "set";
    public static final String JS_CLIP_GET = "get";
    public static final String JS_JSON_CONTENT = "jsonContent";
    /**
     * Keys are matched as exact text, so the spelling of this value is part of the contract with
     * the page.
     */
    public static final String JS_ACTION_HIDE_CLOSEBTN = "hidenNativeCloseBtn";
}
