/*
 * Carries the fields of a third-party bind request. The private constructor leaves the builder as
 * the only way to create one, and build() copies all six builder fields into a new instance.
 */
package com.obronix.common.user.api.param;

/**
 * 第三方绑定请求参数
 */
public class ThirdPartBindParam {
    public String platform;
    public String appId;
    public String openId;
    public String code;
    public String accessToken;
    public String externalId;

    private ThirdPartBindParam() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Each setter stores its argument and returns the same builder, so calls chain. A field that
     * is never set stays null, and a setter called twice keeps the last value.
     */
    public static class Builder {

        private String platform;
        private String appId;
        private String openId;
        private String code;
        private String accessToken;
        private String externalId;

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

        public Builder externalId(String externalId) {
            this.externalId = externalId;
            return this;
        }


        /**
         * Creates a fresh object on each call, so one builder can build several, and later builder
         * changes do not touch instances already built.
         */
        public ThirdPartBindParam build() {
            ThirdPartBindParam thirdPartBindParam = new ThirdPartBindParam();
            thirdPartBindParam.platform = platform;
            thirdPartBindParam.appId = appId;
            thirdPartBindParam.openId = openId;
            thirdPartBindParam.code = code;
            thirdPartBindParam.accessToken = accessToken;
            thirdPartBindParam.externalId = externalId;
            return thirdPartBindParam;
        }
    }
}
