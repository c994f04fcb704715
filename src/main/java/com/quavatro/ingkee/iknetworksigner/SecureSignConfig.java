/*
 * Supplies signing credentials. The bundle ID is the app package name, captured at construction.
 * The key ID and secret are read from the AtomManager model on every call, so they follow its
 * current values.
 */
package com.quavatro.ingkee.iknetworksigner;

import android.content.Context;

import com.quavatro.ingkee.atom.AtomManager;

class SecureSignConfig {

    private final String mPackageName;

    SecureSignConfig(Context context) {
        this.mPackageName = context.getPackageName();
    }

    String getBundleID() {
        return mPackageName;
    }

    String getAccessKeyID() {
        return AtomManager.getInstance().getAtomModel().getAppId();
    }

    String getAccessSecret() {
        return AtomManager.getInstance().getAtomModel().getAppToken();
    }
}
