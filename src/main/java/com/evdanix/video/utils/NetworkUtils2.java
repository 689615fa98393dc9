package com.evdanix.video.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.os.Handler;

import com.evdanix.onlineconfig.util.FileUtil;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * Network state. Needs ACCESS_NETWORK_STATE.
 */
public class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        return FileUtil.isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** What the handler gets when WeChat is not installed. */
    public static final int MSG_NO_WECHAT = 0x888;

    /** Shares a web page to WeChat; without the WeChat client the handler gets MSG_NO_WECHAT. */
    public static void shareLink(Context context, String title, String url, final Handler handler) {
        ShareSDK.initSDK(context.getApplicationContext());
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat == null || !wechat.isClientValid()) {
            handler.sendEmptyMessage(MSG_NO_WECHAT);
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setText(title);
        params.setUrl(url);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        wechat.share(params);
    }
}
