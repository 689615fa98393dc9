package com.ui.util;

import com.ui.toast.ToastProvider;
import com.ui.toast.ToastShower;

/**
 * Another name for the shared ToastShower (ToastProvider.getManager()).
 */
public class ToastUtil {

    public static ToastShower get() {
        return ToastProvider.getManager();
    }
}
