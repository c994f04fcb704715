package com.wellara.core.framework;

/**
 * 框架异常
 */
public class IKFrameworkException extends RuntimeException {

    public IKFrameworkException(String message) {
        super(message);
    }
}
