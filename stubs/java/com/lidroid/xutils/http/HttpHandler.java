/**
 * Stand-in for xUtils 2's HttpHandler (com.lidroid.xutils, not served): one file download, run on
 * HttpUtils' pool through java.net.HttpURLConnection. The callback hears onStart, onLoading (at
 * most once a second, and at the end), then onSuccess or onFailure, on the main thread; the state
 * moves with them. cancel() stops the transfer and calls onCancelled at once; nothing is reported
 * after it.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads on a pool thread and posts each report to the main thread, where a cancel made by then
 * drops it. An IOException ends the download with onFailure at once, with no retry, unlike xUtils
 * 2, whose HttpUtils retries a failed request three times unless configured otherwise.
 */
public class HttpHandler<T> {

    private static final int TIMEOUT_MILLIS = 15 * 1000;
    private static final int PROGRESS_RATE_MILLIS = 1000;
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");

    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public static State valueOf(int value) {
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return null;
        }

        public int value() {
            return value;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callback;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private long lastProgressTime;

    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callback) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callback = callback;
    }

    public void start(Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                post(State.STARTED, new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
                try {
                    final File file = download();
                    if (file != null) {
                        post(State.SUCCESS, new Runnable() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void run() {
                                callback.onSuccess(new ResponseInfo<T>((T) file));
                            }
                        });
                    }
                } catch (final HttpException e) {
                    post(State.FAILURE, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callback;
    }

    public void cancel() {
        state = State.CANCELLED;
        if (!cancelled) {
            cancelled = true;
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
        }
        if (callback != null) {
            callback.onCancelled();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Null when cancelled on the way. */
    private File download() throws HttpException {
        File file = new File(target);
        long existing = autoResume && file.isFile() ? file.length() : 0;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (existing > 0) {
                connection.setRequestProperty("RANGE", "bytes=" + existing + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416) {
                throw new HttpException("416: maybe the file has downloaded completely");
            } else if (code >= 300) {
                throw new HttpException(code + ": " + connection.getResponseMessage());
            }
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long current = append ? existing : 0;
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : current + length;
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            progress(total, current, true);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return null;
                    }
                    out.write(buffer, 0, read);
                    current += read;
                    progress(total, current, false);
                }
            }
            progress(total, current, true);
            String disposition = connection.getHeaderField("Content-Disposition");
            Matcher name = disposition == null ? null : FILE_NAME.matcher(disposition);
            if (autoRename && name != null && name.find()) {
                File renamed = new File(file.getParentFile(), name.group(1));
                if (!renamed.exists() && file.renameTo(renamed)) {
                    file = renamed;
                }
            }
            return cancelled ? null : file;
        } catch (IOException e) {
            if (cancelled) {
                return null;
            }
            throw new HttpException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void progress(final long total, final long current, boolean force) {
        long now = SystemClock.uptimeMillis();
        if (force || now - lastProgressTime >= PROGRESS_RATE_MILLIS) {
            lastProgressTime = now;
            post(State.LOADING, new Runnable() {
                @Override
                public void run() {
                    callback.onLoading(total, current, false);
                }
            });
        }
    }

    /** Runs report on the main thread, after moving to state, unless cancelled by then. */
    private void post(final State newState, final Runnable report) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                state = newState;
                if (callback != null) {
                    report.run();
                }
            }
        });
    }
}
