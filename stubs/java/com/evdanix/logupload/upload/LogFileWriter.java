/**
 * Stand-in for the client of the remote log store (its service is not available here): upload
 * sends the file under its remote name to the stand-in log store (logstore.service.example,
 * POST file/upload, JSON {name, file: {name, data in Base64}}), which keeps it, and logs the
 * outcome.
 */
package com.evdanix.logupload.upload;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogFileWriter {
    static final String STORE = "http://logstore.service.example/file/upload";

    private static LogFileWriter instance;
    private final OkHttpClient client = new OkHttpClient();

    private LogFileWriter() {
    }

    public static synchronized LogFileWriter getInstance(Context context) {
        if (instance == null) {
            instance = new LogFileWriter();
        }
        return instance;
    }

    public void upload(final String remoteName, String localPath) {
        File local = new File(localPath);
        byte[] bytes;
        try (RandomAccessFile in = new RandomAccessFile(local, "r")) {
            bytes = new byte[(int) in.length()];
            in.readFully(bytes);
        } catch (IOException e) {
            Log.w("LogFileWriter", "cannot read " + localPath, e);
            return;
        }
        JsonObject file = new JsonObject();
        file.addProperty("name", local.getName());
        file.addProperty("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
        JsonObject body = new JsonObject();
        body.addProperty("name", remoteName);
        body.add("file", file);
        Request request = new Request.Builder().url(STORE)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("LogFileWriter", remoteName + " not sent", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("LogFileWriter", remoteName + " sent: " + response.code());
                response.close();
            }
        });
    }
}
