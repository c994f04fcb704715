package com.quavatro.ingkee.ikrequestobfuscation;

import android.text.TextUtils;

import com.quavatro.ingkee.atom.AtomManager;

import okhttp3.HttpUrl;

class DefaultRules {

    static boolean isHitHost(HttpUrl url) {
        String host = url.host();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        return host.contains(Constants.ztapiDot)
                || host.equals(Constants.qaMeeshowHost)
                || host.equals(Constants.sgApiMeeshowHost)
                || host.equals(Constants.apiMeeshowHost);
    }

    /**
     * Needs both a host prefix match and an exact path; the same host with any other path is not a
     * track URL.
     */
    static boolean isTrackHost(HttpUrl url) {
        String host = url.host();
        String path = url.encodedPath();

        return !TextUtils.isEmpty(host)
                && !TextUtils.isEmpty(path)
                && (host.startsWith(Constants.maidianDot) || host.startsWith(Constants.sgMaidianDot))
                && !TextUtils.isEmpty(path)
                && path.equals(Constants.logUploadPath);
    }

    static boolean isUploadHost(HttpUrl url) {
        String host = url.host();
        String path = url.encodedPath();

        return !TextUtils.isEmpty(host)
                && !TextUtils.isEmpty(path)
                && host.startsWith(Constants.uploadDot)
                && !TextUtils.isEmpty(path)
                && (path.equals(Constants.uploadImagePath) || path.equals(Constants.uploadMediaPath));
    }

    /**
     * Both parameters must be present, non-empty and equal to the model's getCv and getAppId
     * values; a URL with only one of them fails.
     */
    static boolean hasAtomQuery(HttpUrl url) {
        String cv = url.queryParameter(Constants.cvName);
        String ikAppId = url.queryParameter(Constants.ikAppIdName);
        String atomCv = AtomManager.getInstance().getAtomModel().getCv();
        String atomIkAppId = AtomManager.getInstance().getAtomModel().getAppId();

        return cv != null && !cv.isEmpty() && cv.equals(atomCv)
                && ikAppId != null && !ikAppId.isEmpty() && ikAppId.equals(atomIkAppId);
    }
}
