/*
 * Default AtomInterface backed by the AtomManager singleton.
 */
package com.obronix.common.core.third;

import android.content.Context;

import com.quavatro.ingkee.atom.AtomManager;

public class DefaultAtomImpl implements AtomInterface {

    @Override
    public void init(Context context) {
        AtomManager.getInstance().initAtom(context);
    }

    @Override
    public AtomManager.Builder getAtomBuilder() {
        return AtomManager.getInstance().getAtomBuilder();
    }

    /**
     * Sets uid and sid on the builder obtained from AtomManager, then calls build on that same
     * builder again.
     */
    @Override
    public void setUidSid(String uid,String sid) {
        AtomManager.getInstance().getAtomBuilder().setUidSid(String.valueOf(uid), sid).build();
    }
}
