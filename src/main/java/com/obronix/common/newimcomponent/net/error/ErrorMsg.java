/*
 * Holds the message text used for invalid-parameter errors.
 */
package com.obronix.common.newimcomponent.net.error;

public class ErrorMsg {
    public static final String PARAMETER_ERROR_MSG = "invalid parameters";
}
