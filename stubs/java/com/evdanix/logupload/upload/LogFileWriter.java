package com.evdanix.logupload.upload;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for the client of the remote log store (its service is not available here): it only
 * records in the log which file would be uploaded under which remote name.
 */
public class LogFileWriter {

    private static LogFileWriter instance;

    private LogFileWriter() {
    }

    public static synchronized LogFileWriter getInstance(Context context) {
        if (instance == null) {
            instance = new LogFileWriter();
        }
        return instance;
    }

    public void upload(String remoteName, String localPath) {
        Log.i("LogFileWriter", "log store stand-in: " + localPath + " (" + new File(localPath).length()
                + " bytes) not sent as " + remoteName);
    }
}
