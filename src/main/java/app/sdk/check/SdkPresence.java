/*
 * Detects at run time whether the WeChat or QQ SDK is on the classpath by loading one known class
 * from each. WeChatLogin uses the WeChat check to skip SDK calls that would fail on missing
 * classes.
 */
package app.sdk.check;

/**
 * SDK是否存在
 *
 */
public class SdkPresence {

    /**
     * 检查SDK是否存在
     */
    public static boolean hasWeChatSdk() {
        boolean hasSdk = false;
        try {
            // Class.forName either returns a Class or throws, so a missing class goes to the catch
            // and leaves hasSdk false.
            hasSdk = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory") != null;
        } catch (ClassNotFoundException e) {
        }
        return hasSdk;
    }

    /**
     * 检查SDK是否存在
     */
    public static boolean hasQqSdk() {
        boolean hasSdk = false;
        try {
            hasSdk = Class.forName("com.tencent.tauth.AuthActivity") != null;
        } catch (ClassNotFoundException e) {
        }
        return hasSdk;
    }

}
