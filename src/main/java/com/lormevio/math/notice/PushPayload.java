package com.lormevio.math.notice;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The extras of a pushed notice. The numbers come as text; the receiver turns id, type, sku and
 * endTime into numbers, so a notice needs all four.
 */
public class PushPayload implements Serializable {
    private String id;
    private String type;
    private String sku;
    private String endTime;
    private String title;
    private String content;
    private String image;

    public boolean isNotice() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(sku)
                && !TextUtils.isEmpty(endTime);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }
}
