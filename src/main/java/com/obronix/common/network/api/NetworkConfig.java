/*
 * Mutable global app key, empty until a caller assigns it.
 */
package com.obronix.common.network.api;

public class NetworkConfig {
    public static String appKey = "";
}
