/*
 * Adds one caller-typed extra field to NvwaParamEntity.
 */
package com.obronix.common.network.api;

public class NvwaExtraParamEntity<T> extends NvwaParamEntity {
    public T extra;
}
