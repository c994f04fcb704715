/*
 * Request builder that takes the superclass's atom parameters and adds the current sid from
 * AtomManager's atom model.
 */
package com.obronix.common.user;

import com.quavatro.ingkee.atom.AtomManager;
import com.obronix.common.network.api.NvwaURLBuilder;

import java.util.Map;

public class NvwaUserURLBuilder extends NvwaURLBuilder {
    public NvwaUserURLBuilder() {
        super();
        // The map is read, given the sid, and set back, so sid is added on top of whatever entries
        // the superclass set.
        Map<String, String> atomParamsMap = getAtomParamsMap();
        atomParamsMap.put("sid", AtomManager.getInstance().getAtomModel().getSid());
        setAtomParamsMap(atomParamsMap);
    }
}
