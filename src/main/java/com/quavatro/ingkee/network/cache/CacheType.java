/*
 * Holds cache policy codes as byte constants, with values 2 and 3 declared out of numeric order.
 */
package com.quavatro.ingkee.network.cache;

public class CacheType {

    public static final byte NO_CACHE = 0;//不使用缓存
    public static final byte ALWAYS = 1;//总是使用缓存
    public static final byte ACTING_CACHE = 3;
    public static final byte ON_NET_FAILED = 2;

}
