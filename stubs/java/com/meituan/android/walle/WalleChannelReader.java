/**
 * Stand-in for Walle (not served): reads the channel that Walle writes into the APK signing
 * block. No APK of this build carries one, so there is no channel to read: null, as Walle
 * answers for an APK without a channel.
 */
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
