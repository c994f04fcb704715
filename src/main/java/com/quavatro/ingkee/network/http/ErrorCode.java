/*
 * Defines integer result codes shared by the network cache layer and business logic, and
 * normalizes raw codes through parseCode. Known codes pass through unchanged and any unrecognized
 * value collapses to ERROR, so callers can branch over a closed set of values.
 */
package com.quavatro.ingkee.network.http;

/**
 * 错误代码常量. 
 * 底层网络缓存和业务常用错误代码
 */
public class ErrorCode {

    /**失败*/
    public final static int ERROR = -1;

    /**成功*/
    public final static int SUCCESS = 0;

    /**服务器错误*/
    public final static int ERROR_SERVER = 500;

    /**参数错误*/
    public final static int ERROR_ARGUMENTS = 499;

    /**session过期*/
    public final static int ERROR_SESSION_EXPIRED = 604;

    /**获取直播权限失败，未实名认证*/
    public final static int ERROR_LIVE_NO_VERIFY = 1101;

    /**获取直播权限失败，实名认证失败*/
    public final static int ERROR_LIVE_VERIFY_FAILED = 1102;

    /**获取直播权限失败，未做安全测试*/
    public final static int ERROR_LIVE_REACTION = 1103;

    /**获取直播权限失败，性别受限*/
    public final static int ERROR_GENDER_LIMITED = 1402;

    /**自定义异常*/
    public final static int ERROR_LIVE_CUSTOM = 10001;

    /**
     * Returns the input unchanged when it equals one of the declared constants other than ERROR;
     * for example 604 returns 604, while 403 is not declared and returns -1.
     */
    public static int parseCode(int code) {
        switch (code) {
            case SUCCESS:
                return SUCCESS;
            case ERROR_ARGUMENTS :
                return ERROR_ARGUMENTS;
            case ERROR_SERVER :
                return ERROR_SERVER;
            case ERROR_LIVE_NO_VERIFY : //未认证
                return ERROR_LIVE_NO_VERIFY;
            case ERROR_LIVE_VERIFY_FAILED : //认证失败
                return ERROR_LIVE_VERIFY_FAILED;
            case ERROR_LIVE_REACTION : //未做安全测试
                return ERROR_LIVE_REACTION;
            case ERROR_GENDER_LIMITED : //性别受限
                return ERROR_GENDER_LIMITED;
            case ERROR_LIVE_CUSTOM : //自定义异常
                return ERROR_LIVE_CUSTOM;
            case ERROR_SESSION_EXPIRED : //session过期异常
                return ERROR_SESSION_EXPIRED;
            // Covers every unlisted value, including ERROR itself, so an input of -1 also comes
            // back as -1.
            default :
                return ERROR;
        }
    }
}
