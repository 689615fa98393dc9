package com.evdanix.video.bean;

import java.util.List;

/**
 * The books offered for a sku (commodity/getBookCommodityList): their commodity ids.
 */
public class BookCommodityBean {
    private List<Integer> bookCommodityList;

    public List<Integer> getBookCommodityList() {
        return bookCommodityList;
    }
}
