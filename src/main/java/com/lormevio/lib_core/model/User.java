/*
 * A serializable user profile that UserSessionImpl persists as JSON. It holds the id, nickname,
 * phone, person and grow data, the push and download flags, the unread message count and the user
 * type. Its isNotNull reports true, unlike NullUser, so session persistence and the stream filters
 * accept it.
 */
package com.lormevio.lib_core.model;

import com.lormevio.lib_core.bean.GrowBean;
import com.lormevio.lib_core.bean.PersonInfo;

import java.io.Serializable;

public final class User implements UserState, Serializable {

    public User() {
    }

    public User(String phone) {
        this.nickName = phone;
    }

    /**
     * 用户ID
     */
    private String userId = "";
    /**
     * 用户昵称
     */
    private String nickName = "";
    /**
     * 手机号
     */
    private String phone = "";
    /**
     * 错题数
     */
    private transient int errorCount;
    /**
     * Defaults to true, so a user loaded from JSON that lacks this field reads as having push
     * enabled.
     */
    private boolean hasOpenedPush = true;
    private boolean hasDownAny = false;
    private PersonInfo person;
    //未读消息数
    private int unReadMessage = 0;
    private GrowBean grow;
    private int userType;


    public int getUnReadMessage() {
        return unReadMessage;
    }

    public void setUnReadMessage(int unReadMessage) {
        this.unReadMessage = unReadMessage;
    }

    /**
     * An empty string means no id; PushManager parses a non-empty id as a long.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public PersonInfo getPerson() {
        return person;
    }

    public void setPerson(PersonInfo person) {
        this.person = person;
    }

    public GrowBean getGrow() {
        return grow;
    }

    public void setGrow(GrowBean grow) {
        this.grow = grow;
    }

    /**
     * errorCount is transient, so Java serialization and Gson's default settings skip it, and it
     * reads 0 after the user is loaded from the store.
     */
    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }


    public boolean isHasOpenedPush() {
        return hasOpenedPush;
    }

    public void setHasOpenedPush(boolean hasOpenedPush) {
        this.hasOpenedPush = hasOpenedPush;
    }

    public boolean isHasDownAny() {
        return hasDownAny;
    }

    public void setHasDownAny(boolean hasDownAny) {
        this.hasDownAny = hasDownAny;
    }


    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Always true, which lets PushManager and UserAccount pass instances through their isNotNull
     * filters.
     */
    @Override
    public boolean isNotNull() {
        return true;
    }

    @Override
    public String toString() {
        // The output leaves out grow and userType.
        return "DuiaUser{" + "userId='" + userId + '\'' + ", nickName='" + nickName + '\'' + ", phone='" + phone + '\'' + ", errorCount=" + errorCount + ", hasOpenedPush=" + hasOpenedPush + ", hasDownAny=" + hasDownAny + ", person=" + person + ", unReadMessage=" + unReadMessage
                + '}';
    }

}
