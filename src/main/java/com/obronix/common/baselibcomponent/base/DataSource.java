/*
 * Empty marker interface that declares no members.
 */
package com.obronix.common.baselibcomponent.base;

public interface DataSource {
}
