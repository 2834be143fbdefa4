/*
 * Unchecked exception, thrown bare or with a message, so callers need not declare it.
 */
package com.gallezo.youguo.exception;

public class ApiException extends RuntimeException {

    private static final long serialVersionUID = -7034897190421432423L;

    public ApiException() {

    }

    public ApiException(String message) {
        super(message);
    }
}
