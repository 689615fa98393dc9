/**
 * Stand-in for the maker's sign-in kit (not in the tree, not served): the WeChat account an
 * authorization returns.
 */
package com.account;

public class WxUser {

    /** The account's id across the maker's WeChat apps. */
    public String unionid;
}
