package com.ui.utils;

import com.ui.toast.ToastProvider;
import com.ui.toast.ToastShower;

/**
 * Another name for the shared ToastShower (ToastProvider.getManager()).
 */
public class ToastUtil {

    public static ToastShower getInstance() {
        return ToastProvider.getManager();
    }
}
