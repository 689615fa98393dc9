package com.evdanix.onlineconfig.manager;

/**
 * 在线配置的全局设置
 */
public class AppConfig {

    /**
     * 1 测试, 2 预发布, 3 正式; 决定在线参数的域名
     */
    public static int environment = 3;

    /**
     * 两次拉取在线参数的最小间隔 (毫秒)
     */
    public static long lectureCache = 30 * 60 * 1000L;

    /**
     * 视频数据库文件, 无需更新时删除
     */
    public static String videoDb = "";

    /**
     * 安装包下载目录
     */
    public static String downloadPath = "";
}
