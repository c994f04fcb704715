/*
 * Empty marker interface with no methods; UserInfoEntity implements it.
 */
package com.obronix.common.baselibcomponent.util;

public interface ProguardKeep {

}
