/*
 * Entry screen that decides what to open for the stored user video info and then closes.
 * loadAndPlay reads UserVideoInfo from LectureDbManager and finishes if there is none. Otherwise
 * it shows a loading dialog, fetches the course lectures from the API chosen by AppConfig.apiType,
 * caches them in LectureCache and calls openPlayer. With no network, or on a failed request, it
 * calls openPlayer directly. openPlayer opens either the study list or the video player at the
 * last play record, and it finishes this activity on each of its paths.
 */
package com.evdanix.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evdanix.video.api.ApiFactory;
import com.evdanix.onlineconfig.retrofit.BaseModle;
import com.evdanix.video.bean.PlayRecords;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.config.AppConfig;
import com.evdanix.video.db.LectureCache;
import com.evdanix.video.db.PlayRecordDao;
import com.evdanix.video.db.LectureDbManager;
import com.evdanix.video.utils.ActivityLauncher;
import com.evdanix.video.utils.NetworkUtils2;
import com.evdanix.video.utils.ToastUtils;
import com.trello.rxlifecycle2.components.RxActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class IntoPlayMoudleActivity extends RxActivity {

    /**
     * At most one dialog is kept: showLoading replaces any dialog already showing, and
     * dismissLoading clears the field.
     */
    private ProgressDialog progressDialog;
    private UserVideoInfo userVideoInfo;
    /**
     * Carries the user info under "bean" to StudyActivity.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_dialog);
        loadAndPlay(this);
    }

    public void loadAndPlay(Context context) {
        userVideoInfo = LectureDbManager.getInstance().getUserVideoInfo(this);
        extras = new Bundle();
        extras.putSerializable("bean", userVideoInfo);
        if (userVideoInfo != null) {
            showLoading(null);
            if (NetworkUtils2.isNetworkAvailable(context)) {//有网络连接
                Observable<BaseModle<Video>> observable;
                // apiType 1 uses getCourseLectures on the main API, and any other value uses
                // playCourse on the Ruhang API; both take the course id.
                if (AppConfig.apiType == 1) {
                    observable = ApiFactory.getMainApi(context).getCourseLectures(userVideoInfo.getCourseId());
                } else {
                    observable = ApiFactory.getRuhangApi(context).playCourse(userVideoInfo.getCourseId());
                }
                Observer observer = new Observer<BaseModle<Video>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(BaseModle<Video> listBaseModle) {
                        handleResponse(listBaseModle);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request still goes through openPlayer, which falls back on
                        // cached data when it can.
                        openPlayer(context, false);
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResponse(BaseModle<Video> res) {
                        dismissLoading();
                        if (res.getResInfo() != null) {
                            // The course image is copied into coverUrl before saving, so the
                            // cached course carries its cover.
                            res.getResInfo().getCourse().setCoverUrl(res.getResInfo().getCourse().getImage());
                            LectureCache.getInstance().saveVideo(context, res.getResInfo());
                            openPlayer(context, true);
                        } else {
                            openPlayer(context, false);
                        }
                    }
                };
                observable.subscribeOn(Schedulers.io())
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            } else {//无网络
                openPlayer(context, false);
            }
        } else {
            finish();
        }
    }

    public void openPlayer(Context context, boolean flag) {
        dismissLoading();
        // Continues when there is a network or cached data for this user; otherwise it shows a
        // message and closes.
        if (NetworkUtils2.isNetworkAvailable(context) || LectureCache.getInstance().hasLocalData(context, userVideoInfo)) {//有网络连接或从本地查询数据不为空
            // A value of 0 opens the study list; any other value resumes from the last play
            // record.
            if (userVideoInfo.isToListActivity == 0) {//打开学习列表
                ActivityLauncher.start(context, StudyActivity.class, extras);
            } else {//继续上次播放记录
                PlayRecords playRecords = PlayRecordDao.getInstance().getLastRecord(context);
                // With no record, the first cached lecture of the cached chapter plays from 0. If
                // the chapter is missing nothing is started, and an empty lecture list passes a
                // null lecture.
                if (playRecords == null) {//播放记录为空重新获取数据
                    Video.Course course = LectureCache.getInstance().getCourse(this, userVideoInfo.getDicCodeId(), userVideoInfo.getCourseId());
                    Video.Chapters chapter = LectureCache.getInstance().getChapter(this, userVideoInfo);
                    if (chapter != null) {
                        ArrayList<Video.Lecture> listLecture = LectureCache.getInstance().getLectures(this, chapter.getId());
                        com.evdanix.video.bean.Video.Lecture lecture = null;
                        if (listLecture != null && listLecture.size() > 0) {
                            lecture = listLecture.get(0);
                        }
                        ActivityLauncher.startVideoPlay(this, VideoPlayActivity.class, course, 0, lecture, null, 0L);
                    }
                } else {
                    // The lecture is rebuilt from the record's fields and resumes at its saved
                    // play_progress, but only when the course is found in the cache.
                    Video.Lecture lecture = new Video.Lecture();
                    lecture.setId(playRecords.getId1());
                    lecture.setCourseId(playRecords.getDicCodeId());
                    lecture.setLsVideoId(playRecords.getLsvu());
                    lecture.setLsUuId(playRecords.getLsuu());
                    lecture.setLectureName(playRecords.getVideoName());
                    Video.Course course = LectureCache.getInstance().getCourse(context, userVideoInfo.getDicCodeId(), userVideoInfo.getCourseId());
                    if (course != null) {
                        ActivityLauncher.startVideoPlay(context, VideoPlayActivity.class, course, 0, lecture, null, playRecords.getPlay_progress());
                    }
                }
            }
            this.finish();
        } else {//无网络且本地数据为空
            ToastUtils.show(context, getString(R.string.no_network), 1);
            this.finish();
        }
    }

    /**
     * Search and Home keys are consumed while loading, and Back can still cancel the dialog
     * because it is cancelable.
     */
    public void showLoading(String des) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_HOME);// 屏蔽按钮
            }
        };
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this, R.style.MyDialog);

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setOnKeyListener(keyListener);
        progressDialog.setCancelable(true);
        progressDialog.show();

        View mview = View.inflate(this, R.layout.dialog_loading_process, null);
        // The content is set after show() so this layout replaces the one the progress dialog
        // installs while it is being shown.
        progressDialog.setContentView(mview);

        // A null or empty description shows the fixed default text.
        if (des != null && !des.equals("")) {
            TextView text = (TextView) mview.findViewById(R.id.tv_show);
            text.setText(des);
        } else {
            TextView text = (TextView) mview.findViewById(R.id.tv_show);
            text.setText("加载中...");
        }
    }

    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        switch (keyCode) {
            // Back closes the screen at once and is reported as handled.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                bRet = super.onKeyDown(keyCode, event);
                break;
        }
        return bRet;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references after the activity is destroyed.
        userVideoInfo = null;
        extras = null;
    }
}
