package com.evdanix.notice.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * A push notice as the server sends it and as it is stored in "duia_notice.db". The receiver
 * builds it with the 18-argument constructor; Gson and the fetch use the no-argument one.
 * linkType, platform, vipFlag, state, linkId and sort are carried and stored but read by nobody;
 * linkUrl is the page NoticeUtils.handleEntity opens. The receiver leaves them at 0 or null.
 */
@Entity
public class JpushMessageEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private Long id;
    private int type;
    private int linkType;
    private int sku;
    private int appType;
    private String title;
    private String content;
    /**
     * An absolute URL, or a path that UrlUtils.buildUrl puts under NoticeConfig's base URL.
     */
    private String image;
    private int platform;
    private int vipFlag;
    private int state;
    private long createTime;
    private long endTime;
    private String linkUrl;
    private int linkId;
    private int sort;
    /**
     * True once the notice was shown as a dialog or opened from the notification.
     */
    private boolean isShow;
    /**
     * The id of the system notification that carried it, -1 when it came without one.
     */
    private int notificationId;

    public JpushMessageEntity(Long id, int type, int linkType, int sku, int appType, String title,
            String content, String image, int platform, int vipFlag, int state, long createTime,
            long endTime, String linkUrl, int linkId, int sort, boolean isShow, int notificationId) {
        this.id = id;
        this.type = type;
        this.linkType = linkType;
        this.sku = sku;
        this.appType = appType;
        this.title = title;
        this.content = content;
        this.image = image;
        this.platform = platform;
        this.vipFlag = vipFlag;
        this.state = state;
        this.createTime = createTime;
        this.endTime = endTime;
        this.linkUrl = linkUrl;
        this.linkId = linkId;
        this.sort = sort;
        this.isShow = isShow;
        this.notificationId = notificationId;
    }

    public JpushMessageEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public int getSku() {
        return sku;
    }

    public void setSku(int sku) {
        this.sku = sku;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getLinkId() {
        return linkId;
    }

    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
