package com.lormevio.lib_core.bean;

import java.io.Serializable;

/**
 * <pre>
 * 接口返回 {state, message, data}
 * state: 200 成功, 501 token失效, 502 登录失效, 503 数据无效
 * </pre>
 */
public class BaseResponse<T> implements Serializable {

    private int state;
    private String message;
    private T data;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
