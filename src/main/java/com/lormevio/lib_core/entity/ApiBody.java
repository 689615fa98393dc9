package com.lormevio.lib_core.entity;

import java.io.Serializable;

/**
 * <pre>
 * 接口返回 {code, result, msg}, code 200 成功
 * </pre>
 */
public class ApiBody<T> implements Serializable {

    private int code;
    private T result;
    private String msg;

    public int getCode() {
        return code;
    }

    public T getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
