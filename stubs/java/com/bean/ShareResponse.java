/**
 * Stand-in for the maker's share kit (not in the tree, not served): the server's share payload;
 * the share dialog reads its ShareData.
 */
package com.bean;

public class ShareResponse {

    /** One share: title, text, link, and the icon as prefix + path. */
    public static class ShareData {
        public String shareTitle;
        public String shareContent;
        public String shareUrl;
        public String picPrefix;
        public String picUrl;
    }
}
