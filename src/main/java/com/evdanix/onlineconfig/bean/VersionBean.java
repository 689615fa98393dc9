/*
 * Holds the latest version as the server reports it: its name, update notes, whether the update
 * may be skipped, the download address and when to prompt.
 */
package com.evdanix.onlineconfig.bean;

import java.io.Serializable;

/**
 * 服务器上的最新版本
 */
public class VersionBean implements Serializable {

    /**
     * 版本名, 如 "1.0.1"
     */
    private String version;
    /**
     * 更新说明, '@' 表示换行
     */
    private String content;
    /**
     * 2 强制更新 (不能取消)
     */
    private int coerce;
    private String downloadUrl;
    /**
     * 0 都提示, 1 只在自动检查时提示, 2 只在手动检查时提示
     */
    private int vipState;

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    /**
     * Only the value 2 is described, as a forced update; other values carry no meaning in this
     * class.
     */
    public int getCoerce() {
        return coerce;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getVipState() {
        return vipState;
    }
}
