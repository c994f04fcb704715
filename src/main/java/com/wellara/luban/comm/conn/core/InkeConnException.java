/*
 * Unchecked exception for connection failures, with nested subtypes for specific causes, so
 * callers can catch either the base type or a single cause. Being runtime exceptions, they never
 * need declaring in throws clauses.
 */
package com.wellara.luban.comm.conn.core;

public class InkeConnException extends RuntimeException {
    public InkeConnException(String message) {
        super(message);
    }

    public InkeConnException(String message, Throwable cause) {
        super(message, cause);
    }

    public InkeConnException(Throwable cause) {
        super(cause);
    }

    public static class NoChannelFactoryException extends InkeConnException {
        public NoChannelFactoryException(String type) {
            // type fills the %s, so a type of "Tcp" gives the message "No Tcp Channel Factory".
            super(String.format("No %s Channel Factory", type));
        }
    }

    public static class NoNetWorkException extends InkeConnException {
        public NoNetWorkException() {
            super("No Network");
        }
    }

    public static class InvalidConnAddressException extends InkeConnException {
        public InvalidConnAddressException(String message) {
            super(message);
        }
    }

    public static class NoConnAddressException extends InkeConnException {
        public NoConnAddressException(String message) {
            super(message);
        }
    }
}
