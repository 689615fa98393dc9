package com.evdanix.video.bean;

/**
 * A book offer list (commodity/getBookCommodityList). No member is read in the build yet.
 */
public class BookCommodityBean {
}
