package com.evdanix.video.bean;

/**
 * One entry of a course's function strip (getCourseConfigs): type 1 a tab, 2 an action, 3 a banner,
 * 4 an extra; classify 1 a built-in content code (AppConfig), 2 a web page whose address is the
 * content.
 */
public class NavigatEntity {
    private int type;
    private String title;
    private String content;
    private int orderNum;
    private int classify;
    private String imageUrl;
    private boolean select;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
