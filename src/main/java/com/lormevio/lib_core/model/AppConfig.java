/*
 * Holds app-wide configuration: two position configs, learning selection info, a boot timestamp, a
 * click-time string and a list of menu entries, which ConfigRepository persists as JSON. Its
 * isNotNull reports true, unlike NullConfig, so the repository's filter lets instances of this
 * class reach the store.
 */
package com.lormevio.lib_core.model;

import com.lormevio.lib_core.bean.LearningSelection;
import com.lormevio.lib_core.bean.PersonMenuBean;
import com.lormevio.lib_core.bean.PositionConfig;

import java.io.Serializable;
import java.util.List;

public final class AppConfig implements ConfigState, Serializable {

    PositionConfig mProductMainConfigure;

    PositionConfig mTagMainConfigure;

    LearningSelection mVersionInfo;

    /**
     * 开机时间
     */
    private long bootTime = 0;
    /**
     * Starts as an empty string rather than null, so readers and toString see an empty value until
     * one is set.
     */
    private String clickTime = "";
    private List<PersonMenuBean> mPosConfigs;

    public long getBootTime() {
        return bootTime;
    }

    public void setBootTime(long bootTime) {
        this.bootTime = bootTime;
    }

    /**
     * 当前开机到现在的时间
     */
    public long currentTimeMillis() {
        // Gives elapsed millis since bootTime; for example, bootTime 1000 and a wall clock of 5000
        // give 4000. While bootTime still holds its default 0, this returns the raw epoch time.
        return System.currentTimeMillis() - bootTime;
    }

    public AppConfig() {
    }

    /**
     * 主推荐
     */
    public PositionConfig getmProductMainConfigure() {
        return mProductMainConfigure;
    }

    public void setmProductMainConfigure(PositionConfig mProductMainConfigure) {
        this.mProductMainConfigure = mProductMainConfigure;
    }

    /**
     * 特训推荐
     */
    public PositionConfig getmTagMainConfigure() {
        return mTagMainConfigure;
    }

    public void setmTagMainConfigure(PositionConfig mTagMainConfigure) {
        this.mTagMainConfigure = mTagMainConfigure;
    }

    public LearningSelection getmVersionInfo() {
        return mVersionInfo;
    }

    public void setmVersionInfo(LearningSelection mVersionInfo) {
        this.mVersionInfo = mVersionInfo;
    }

    public String getClickTime() {
        return clickTime;
    }

    public void setClickTime(String clickTime) {
        this.clickTime = clickTime;
    }

    public List<PersonMenuBean> getPosConfigs() {
        return mPosConfigs;
    }

    public void setPosConfigs(List<PersonMenuBean> mPosConfigs) {
        this.mPosConfigs = mPosConfigs;
    }

    /**
     * Always true; ConfigRepository passes only states reporting true through to serialization, so
     * every AppConfig update gets written.
     */
    @Override
    public boolean isNotNull() {
        return true;
    }

    @Override
    public String toString() {
        // Includes every field, with bootTime as a raw number and clickTime in quotes.
        final StringBuilder sb = new StringBuilder("DuiaConfig{");
        sb.append("mProductMainConfigure=").append(mProductMainConfigure);
        sb.append(", mTagMainConfigure=").append(mTagMainConfigure);
        sb.append(", mVersionInfo=").append(mVersionInfo);
        sb.append(", bootTime=").append(bootTime);
        sb.append(", clickTime='").append(clickTime).append('\'');
        sb.append(", mPosConfigs=").append(mPosConfigs);
        sb.append('}');
        return sb.toString();
    }
}
