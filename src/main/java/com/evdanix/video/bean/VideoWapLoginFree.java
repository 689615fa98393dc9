package com.evdanix.video.bean;

/**
 * What the shop page opened without a new login is told: app type, commodity, consult number, sku
 * and order.
 */
public class VideoWapLoginFree {
    private int appType;
    private String comId;
    private int xnNum;
    private String sku;
    private String orderId;

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setComId(String comId) {
        this.comId = comId;
    }

    public void setXnNum(int xnNum) {
        this.xnNum = xnNum;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
