/*
 * Holds one online parameter: a string key and its string value, readable only through getters.
 */
package com.evdanix.onlineconfig.bean;

import java.io.Serializable;

/**
 * 一条在线参数
 */
public class ParamListBean implements Serializable {

    private String paramKey;
    private String paramValue;

    public String getParamKey() {
        return paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }
}
