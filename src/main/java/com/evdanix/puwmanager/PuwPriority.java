/*
 * Names the priority values passed to PuwManager.add; the one constant here uses 100.
 */
package com.evdanix.puwmanager;

/**
 * 弹窗优先级, 数值大的先弹
 */
public enum PuwPriority {
    VERSION_UPDATE(100);

    private final int mPriority;

    PuwPriority(int priority) {
        this.mPriority = priority;
    }

    public int getmPriority() {
        return mPriority;
    }
}
