/**
 * Stand-in for the maker's sign-in kit (not in the tree, not served): the outcome of a WeChat
 * authorization.
 */
package com.callback;

import com.account.WxUser;

public interface WxAuthCallback {

    void onSuccess(WxUser user);

    void onError(String msg);
}
