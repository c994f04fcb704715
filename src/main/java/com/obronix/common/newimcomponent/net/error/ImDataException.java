package com.obronix.common.newimcomponent.net.error;

/**
 * IM 数据不合法
 */
public class ImDataException extends RuntimeException {

    public ImDataException(String message) {
        super(message);
    }
}
