/*
 * Only getters are declared, so the fields are set when a response is parsed into this object;
 * read resInfo as the payload only once state is 0.
 */
package com.lormevio.lib_core.http.bean;

import java.io.Serializable;

/**
 * <pre>
 * 接口返回 {state, resInfo, stateInfo}, state 0 成功
 * </pre>
 */
public class DataResponse<T> implements Serializable {

    private int state;
    private T resInfo;
    private String stateInfo;

    public int getState() {
        return state;
    }

    public T getResInfo() {
        return resInfo;
    }

    public String getStateInfo() {
        return stateInfo;
    }
}
