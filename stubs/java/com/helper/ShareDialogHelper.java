/**
 * Stand-in for the maker's share kit (not in the tree, not served): opens the share dialog for a
 * link share. Tips of the dialog (nothing to share yet) reach the listener as messages, failed
 * shares as errors.
 */
package com.helper;

import android.content.Context;

import com.bean.ShareResponse;
import com.listener.MessageListener;
import com.listener.ShareListener;
import com.widget.ShareDialog;

public final class ShareDialogHelper {

    /** ShareDialog's share type for a link (web page) share. */
    private static final int SHARE_TYPE_URL = 2;

    private ShareDialogHelper() {
    }

    /** Shows a link share dialog with the given data (may be null until it is set) and returns it. */
    public static ShareDialog show(Context context, ShareResponse.ShareData shareData, final ShareListener listener) {
        // 0: the default dialog theme of the context's theme
        ShareDialog dialog = new ShareDialog(context, 0);
        dialog.setShareType(SHARE_TYPE_URL);
        dialog.setShareData(shareData);
        dialog.setListener(new MessageListener() {
            @Override
            public void showTip(String tip) {
                if (listener != null) {
                    listener.onMessage(tip);
                }
            }

            @Override
            public void showMessage(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
