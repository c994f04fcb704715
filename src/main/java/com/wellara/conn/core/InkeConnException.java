/*
 * Unchecked exception for the connection code, built from a message, a cause or both. One nested
 * subclass fixes its message to "No Network", and the other takes a message describing a bad
 * connection address.
 */
package com.wellara.conn.core;

@SuppressWarnings("UnusedDeclaration")
public class InkeConnException extends RuntimeException {
    public InkeConnException(String detailMessage) {
        super(detailMessage);
    }

    public InkeConnException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InkeConnException(Throwable throwable) {
        super(throwable);
    }

    public static class NoNetWorkException extends InkeConnException{
        public NoNetWorkException() {
            super("No Network");
        }
    }

    public static class InvalidConnAddressException extends InkeConnException {
        public InvalidConnAddressException(String detailMessage) {
            super(detailMessage);
        }
    }
}
