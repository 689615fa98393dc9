/**
 * Stand-in for Mob ShareSDK (not served): the entry that hands out share platforms by name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public final class ShareSDK {

    private static volatile Context context;

    private ShareSDK() {
    }

    /** Keeps the application context, through which platforms look for their client apps. */
    public static void initSDK(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** The platform of that name (Wechat.NAME, WechatMoments.NAME, QQ.NAME), or null. */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        }
        if (QQ.NAME.equals(name)) {
            return new QQ();
        }
        return null;
    }

    static Context getContext() {
        return context;
    }
}
