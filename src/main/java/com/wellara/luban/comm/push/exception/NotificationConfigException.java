/*
 * An unchecked exception for notification configuration errors. Because it extends
 * IllegalArgumentException, code that catches that type also catches this one.
 */
package com.wellara.luban.comm.push.exception;

public class NotificationConfigException extends IllegalArgumentException {
    public NotificationConfigException() {
        super();
    }

    public NotificationConfigException(String s) {
        super(s);
    }

    public NotificationConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotificationConfigException(Throwable cause) {
        super(cause);
    }
}
