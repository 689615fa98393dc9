/*
 * Base callback that saves a downloaded body to a file while receiving progress through RxBus.
 * Construction subscribes to every ProgressEvent on the bus and feeds each one to onProgress on
 * the main thread, with no filter by file, so several live callbacks all see the same events.
 * saveFile writes the body and then drops the subscription group. Subclasses supply the start,
 * progress, success, error and complete handlers.
 */
package com.evdanix.video.download.rx;

import com.tencent.mars.xlog.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * 文件下载回调
 */
public abstract class FileDownloadCallback<T> {
    private String dirPath;
    private String fileName;
    /**
     * register runs in the constructor, so progress events posted after construction reach
     * onProgress even before saveFile is called.
     */
    public FileDownloadCallback(String dirPath , String fileName) {
        this.dirPath = dirPath;
        this.fileName = fileName;
        register();
    }

    /**
     * Copies the body into dirPath/fileName in 2048-byte chunks, replacing any existing file.
     * Errors are printed and passed to onError.
     */
    public void saveFile(ResponseBody responseBody) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        FileOutputStream fos = null;
        try {
            is = responseBody.byteStream();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            fos = new FileOutputStream(file);
            int len ;
            // read returns -1 only at the end of the stream. len can be less than 2048, so only
            // the first len bytes are written.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onError(e);
        } catch (IOException e) {
            e.printStackTrace();
            onError(e);
        } finally {
            // Reached whether or not the copy succeeded. It disposes the progress
            // subscriptions of every instance of this subclass, not just this one.
            unregister();
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                Log.e("saveFile",e.getMessage());
            }
        }
    }
    public abstract void onStart();
    public abstract void onProgress(long progress, long total);
    public abstract void onSuccess(T responseBody);
    public abstract void onError(Throwable e);
    public abstract void onComplete();
    /**
     * The error consumer only logs, and an error ends the subscription, so after one error no more
     * progress reaches this callback.
     */
    public void register() {
        Disposable disposable = RxBus.getInstance()
                .subscribe(ProgressEvent.class, new Consumer<ProgressEvent>() {
                            @Override
                            public void accept(@NonNull ProgressEvent progress) throws Exception {
                                onProgress(progress.getProgress(), progress.getTotal());
                            }
                        }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                Log.e("NewlecturePager", "progress: " + throwable.toString());
                            }
                        });
        // Filed under this object's class name, which is the same key unregister removes.
        RxBus.getInstance().addSubscription(this, disposable);
    }

    public void unregister() {
        RxBus.getInstance().removeSubscription(this);
    }
}
