/*
 * Generic envelope of the online-config responses; T is the payload type, and resInfo is only
 * meaningful when getState() returns 0.
 */
package com.evdanix.onlineconfig.retrofit;

import java.io.Serializable;

/**
 * 接口返回 {state, stateInfo, resInfo}, state 0 成功
 */
public class BaseModle<T> implements Serializable {

    private int state;
    private String stateInfo;
    private T resInfo;

    public int getState() {
        return state;
    }

    public String getStateInfo() {
        return stateInfo;
    }

    public T getResInfo() {
        return resInfo;
    }
}
