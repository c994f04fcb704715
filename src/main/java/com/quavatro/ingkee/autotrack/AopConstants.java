/*
 * Holds the shared key string for the screen name attribute.
 */
package com.quavatro.ingkee.autotrack;

public class AopConstants {

	public static final String SCREEN_NAME = "screen_name";

}
