package com.evdanix.video.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the one DownloadManager. The service itself is started with it, so that the process keeps
 * running while downloads go on.
 */
public class DownloadService extends Service {
    private static DownloadManager downloadManager;

    public static DownloadManager getDownloadManager(Context context) {
        Context appContext = context.getApplicationContext();
        if (downloadManager == null) {
            downloadManager = new DownloadManager(appContext);
            appContext.startService(new Intent(appContext, DownloadService.class));
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
