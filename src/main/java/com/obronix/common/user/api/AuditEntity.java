/*
 * Holds one int portrait audit value, with a public field and a plain getter and setter.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

public class AuditEntity implements ProguardKeep {
    public int portrait;

    public int getPortrait() {
        return portrait;
    }

    public void setPortrait(int portrait) {
        this.portrait = portrait;
    }
}
