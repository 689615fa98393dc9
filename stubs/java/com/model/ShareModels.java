/**
 * Stand-in for the maker's share kit (not in the tree, not served): the share payload as the
 * practice page reads and caches it. Its ShareData is the dialog's ShareData, so it can be
 * handed to the share dialog as is.
 */
package com.model;

public class ShareModels {

    public ShareData shareData;

    public static class ShareData extends com.bean.ShareResponse.ShareData {
    }
}
