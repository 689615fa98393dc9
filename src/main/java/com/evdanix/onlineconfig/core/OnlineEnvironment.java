package com.evdanix.onlineconfig.core;

import com.evdanix.onlineconfig.manager.AppConfig;

/**
 * 设置在线配置的环境
 */
public class OnlineEnvironment {

    /**
     * @param environment 1 测试, 2 预发布, 3 正式
     */
    public static void setEnvironment(int environment) {
        AppConfig.environment = environment;
    }
}
