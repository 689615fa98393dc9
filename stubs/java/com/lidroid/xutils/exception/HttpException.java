/**
 * Stand-in for xUtils 2's HttpException (com.lidroid.xutils, not served): why a request failed.
 * Built from a cause, its text is "com.lidroid.xutils.exception.HttpException: " plus the cause's.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
