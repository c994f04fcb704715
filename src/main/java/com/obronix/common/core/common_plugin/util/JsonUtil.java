/*
 * Declares a public class that has no members.
 */
package com.obronix.common.core.common_plugin.util;

public class JsonUtil {
}
