/**
 * Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils, not served): the result of a finished
 * request; for a download, the saved file.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
