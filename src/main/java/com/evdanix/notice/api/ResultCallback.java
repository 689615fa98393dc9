package com.evdanix.notice.api;

/**
 * Result of a notice request: the two-argument form when there is no data, the three-argument
 * form with it.
 */
public interface ResultCallback {
    void onResult(int resultCode, boolean b);

    void onResult(Object o, int resultCode, boolean b);
}
