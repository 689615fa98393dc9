/**
 * Stand-in for the maker's SDK kit initialiser (not in the tree, not served). What the kit set up
 * here is the share platform, so start-up hands the application to the ShareSDK stand-in.
 */
package com.sdk;

import android.app.Application;

import cn.sharesdk.framework.ShareSDK;

public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void init(Application application) {
        ShareSDK.initSDK(application);
    }
}
