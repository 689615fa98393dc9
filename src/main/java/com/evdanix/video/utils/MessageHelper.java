package com.evdanix.video.utils;

import android.app.Application;
import android.widget.Toast;

/**
 * Short toasts of the video module, shown through the application given to init.
 */
public class MessageHelper {

    private static Application application;

    public void init(Application app) {
        application = app;
    }

    public static void show(String message) {
        if (application != null) {
            Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
        }
    }
}
