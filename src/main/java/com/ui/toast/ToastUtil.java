package com.ui.toast;

/**
 * Another name for the shared ToastShower (ToastProvider.getManager()).
 */
public class ToastUtil {

    public static ToastShower getInstance() {
        return ToastProvider.getManager();
    }
}
