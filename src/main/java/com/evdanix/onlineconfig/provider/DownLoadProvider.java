package com.evdanix.onlineconfig.provider;

import android.support.v4.content.FileProvider;

/**
 * 安装包的 FileProvider, authority 为 "<包名>.online.downloadprovider";
 * 单独成类, 以免与应用或其他库的 FileProvider 声明冲突
 */
public class DownLoadProvider extends FileProvider {
}
