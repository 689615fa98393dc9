/*
 * Holds one shared ToastShower, created at class load and returned by getManager.
 */
package com.ui.toast;

public class ToastProvider {
    private final static ToastLock lock = new ToastLock();
    public final static ToastShower manager = new ToastShower();

    public static ToastShower getManager() {
        return manager;
    }
}
