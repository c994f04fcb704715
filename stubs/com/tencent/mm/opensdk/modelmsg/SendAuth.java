// Stand-in for the WeChat OpenSDK (not served), a plain stand-in that lets the code run: the auth request.
package com.tencent.mm.opensdk.modelmsg;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req {
        public String scope;
        public String state;
    }
}
