/**
 * Stand-in for the maker's share kit (not in the tree, not served): keeps the latest share data
 * and opens the share dialog for a link share.
 */
package com.share;

import android.app.Activity;

import com.listener.MessageListener;
import com.listener.ShareListener;
import com.model.ShareModels;
import com.widget.ShareDialog;

public final class ShareUtils {

    /** ShareDialog's share type for a link (web page) share. */
    private static final int SHARE_TYPE_URL = 2;

    private static volatile ShareModels.ShareData savedShareData;

    private ShareUtils() {
    }

    public static void saveShareData(ShareModels.ShareData shareData) {
        savedShareData = shareData;
    }

    /**
     * Shows a share dialog for the given data (or, when null, the data saved last) and returns
     * it; null when the activity is missing or finishing. Messages of the dialog reach the
     * listener as failures.
     */
    public static ShareDialog createShareDialog(Activity activity, ShareModels.ShareData shareData, final ShareListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // 0: the default dialog theme of the activity's theme
        ShareDialog dialog = new ShareDialog(activity, 0);
        dialog.setShareType(SHARE_TYPE_URL);
        dialog.setShareData(shareData != null ? shareData : savedShareData);
        dialog.setListener(new MessageListener() {
            @Override
            public void showTip(String tip) {
                if (listener != null) {
                    listener.onFailure(tip);
                }
            }

            @Override
            public void showMessage(String message) {
                if (listener != null) {
                    listener.onFailure(message);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
