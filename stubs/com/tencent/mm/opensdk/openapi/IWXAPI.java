// Stand-in for the WeChat OpenSDK (not served), a plain stand-in that lets the code run: the API a WXAPIFactory makes.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendAuth.Req req);

    void detach();
}
