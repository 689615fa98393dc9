/*
 * Collects a user's pending watch records from UploadDao and sends them in one request as a JSON
 * array. When the reply's state is 0, each record that was sent is marked uploaded. Each
 * getInstance call makes a new helper that holds the application context, so release clears only
 * the requests of that helper.
 */
package com.evdanix.video.utils;

import android.content.Context;

import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.api.ApiFactory;
import com.evdanix.video.bean.UploadBean;
import com.evdanix.video.db.UploadDao;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends a user's watch history not sent yet (UploadDao) to uploadVideoHistory, as JSON
 * [{lectureId, progress}], and marks it sent once the server took it.
 */
public class UploadHelper {
    private final Context context;
    private final CompositeDisposable requests = new CompositeDisposable();

    private UploadHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UploadHelper getInstance(Context context) {
        return new UploadHelper(context);
    }

    public void startUpload(final int userId) {
        final List<UploadBean> pending = UploadDao.getInstance().getPending(context, userId);
        // An empty list sends no request.
        if (pending.isEmpty()) {
            return;
        }
        List<Map<String, Object>> takings = new ArrayList<>();
        for (UploadBean bean : pending) {
            // LinkedHashMap keeps lectureId before progress in each JSON object.
            Map<String, Object> taking = new LinkedHashMap<>();
            taking.put("lectureId", bean.getLectureId());
            taking.put("progress", bean.getProgress());
            takings.add(taking);
        }
        requests.add(ApiFactory.getMainApi(context).uploadVideoHistory(userId, new Gson().toJson(takings))
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    // Any other state, or an error, leaves every record pending for the next
                    // startUpload. Only records in the list read before the request are marked, so
                    // records added meanwhile stay pending. There is no observeOn, so the DAO
                    // writes run on the io thread.
                    if (result.getState() == 0) {
                        for (UploadBean bean : pending) {
                            UploadDao.getInstance().markUploaded(context, userId, bean.getLectureId());
                        }
                    }
                }, error -> {
                }));
    }

    public void release() {
        // Disposes the subscriptions; a request still in flight will then mark nothing.
        requests.clear();
    }
}
