/**
 * Stand-in for the maker's share kit (not in the tree, not served): the share payload as the
 * main screen reads and caches it.
 */
package com.share;

public class ShareResponse {

    public ShareData shareData;

    public static class ShareData extends com.bean.ShareResponse.ShareData {
    }
}
