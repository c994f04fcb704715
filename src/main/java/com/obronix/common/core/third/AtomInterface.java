/*
 * Abstracts the atom manager: init, its parameter builder, and the uid/sid pair.
 */
package com.obronix.common.core.third;

import android.content.Context;

import com.quavatro.ingkee.atom.AtomManager;

public interface AtomInterface {

    void init(Context context);

    AtomManager.Builder getAtomBuilder();

    void setUidSid(String uid, String sid);
}
