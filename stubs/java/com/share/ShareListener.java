/**
 * Stand-in for the maker's share kit (not in the tree, not served): the share dialog's listener
 * in the kit's own form; tips and failure messages of the dialog both arrive as messages. Both
 * callbacks do nothing unless overridden.
 */
package com.share;

import com.listener.MessageListener;

public class ShareListener implements MessageListener {

    public void onMessage(String message) {
    }

    public void onError(String errorMsg) {
    }

    @Override
    public void showTip(String tip) {
        onMessage(tip);
    }

    @Override
    public void showMessage(String message) {
        onMessage(message);
    }
}
