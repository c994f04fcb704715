/*
 * Carries the ten fields of a third-party login request: the bind request's six plus appType,
 * idToken, nickName and portrait. The private constructor leaves Builder as the only way to create
 * one.
 */
package com.obronix.common.user.api.param;

/**
 * 第三方登录请求参数
 */
public class ThirdPartLoginParam {
    /**
     * The fields stay public and mutable after build, so any code holding an instance can still
     * change them.
     */
    public String platform;
    public String appId;
    public String openId;
    public String code;
    public String accessToken;
    public String appType;
    public String idToken;
    public String nickName;
    public String externalId;
    public String portrait;

    private ThirdPartLoginParam() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Setters are chained: each stores its argument and returns this builder. For example,
     * newBuilder().platform("google").idToken(t).build() yields an object with those two fields
     * set and the other eight null.
     */
    public static class Builder {

        private String platform;
        private String appId;
        private String openId;
        private String code;
        private String accessToken;
        private String appType;
        private String idToken;
        private String nickName;
        private String externalId;
        private String portrait;

        private Builder() {
        }

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder openId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * No check relates idToken, accessToken or code to each other; whichever ones are set pass
         * through as given.
         */
        public Builder idToken(String idToken) {
            this.idToken = idToken;
            return this;
        }


        public Builder appType(String appType) {
            this.appType = appType;
            return this;
        }

        public Builder nickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public Builder externalId(String externalId) {
            this.externalId = externalId;
            return this;
        }

        public Builder portrait(String portrait) {
            this.portrait = portrait;
            return this;
        }


        /**
         * Copies all ten fields into a new instance on each call, so one builder can produce
         * several independent objects, and a setter called between builds only affects later ones.
         */
        public ThirdPartLoginParam build() {
            ThirdPartLoginParam thirdPartBindParam = new ThirdPartLoginParam();
            thirdPartBindParam.platform = platform;
            thirdPartBindParam.appId = appId;
            thirdPartBindParam.openId = openId;
            thirdPartBindParam.code = code;
            thirdPartBindParam.accessToken = accessToken;
            thirdPartBindParam.appType = appType;
            thirdPartBindParam.idToken = idToken;
            thirdPartBindParam.nickName = nickName;
            thirdPartBindParam.externalId = externalId;
            thirdPartBindParam.portrait = portrait;
            return thirdPartBindParam;
        }
    }
}
