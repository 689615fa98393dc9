/*
 * Receives a video progress broadcast and, for a logged-in user, passes it on to four places.
 * These are the server through VideoHistoryRepository, the downloaded-video table, the per-user
 * knowledge table and an EventBus LectureProgress event. The intent extras are first copied into
 * public fields. The two database updates read those fields when their callbacks run on io
 * threads, not at the moment they are scheduled.
 */
package com.lormevio.math.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lormevio.app_exercises.bean.KnowledgeDbBean;
import com.lormevio.app_exercises.room.ExerciseDatabase;
import com.lormevio.app_exercises.room.KnowledgeDao;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.entity.LectureProgress;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.model.UserState;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.video.room.VideoDao;
import com.lormevio.lib_core.video.room.VideoDatabase;
import com.lormevio.lib_core.video.room.VideoDownBean;
import com.lormevio.math.repository.VideoHistoryRepository;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicReference;

public class VideoProgressReceiver extends BroadcastReceiver {

    /**
     * Hold boxed ints from the latest broadcast; any missing extra becomes 0 through the
     * getIntExtra defaults.
     */
    public Number lectureId, courseId, progress, watchProgress;
    public int watchTime;
    public Number isFinish;

    @SuppressLint("CheckResult")
    @Override
    public void onReceive(Context context, Intent intent) {
        String userId = AppInitializer.getInstance().getComponent().environment().currentUserType().getToken();
        // An empty token means no logged-in user, and then the broadcast is ignored entirely,
        // including the server upload and the event.
        if(TextUtils.isEmpty(userId))
            return;

        if (null != intent) {
            lectureId = intent.getIntExtra("lectureId", 0);
            courseId = intent.getIntExtra("courseId", 0);
            progress = intent.getIntExtra("progress", 0);
            watchProgress = intent.getIntExtra("watchProgress", 0);
            isFinish = intent.getIntExtra("isFinish", 0);
            watchTime = intent.getIntExtra("watchTime", 0);

            // 上报视频进度
            uploadProgress(courseId, lectureId,  36, watchProgress,  isFinish,  progress);

            // 更新数据库下载表
            Observable.<Void>create(new ObservableOnSubscribe<Void>() {
                @Override
                public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                    // Only an existing download row for the lecture is changed, and the change is
                    // written back through insert.
                    VideoDao videoDao = VideoDatabase.getInstance(AppInitializer.getInstance().getApplication()).videoDao();
                    VideoDownBean bean = videoDao.findByKnowledgeId(String.valueOf(lectureId));
                    if (null != bean) {
                        // An isFinish of 1 resets play time and progress to 0; any other value
                        // stores watchProgress as the play time and progress as the progress.
                        if (isFinish.intValue() == 1) {
                            bean.setPlayTime(0);
                            bean.setProgress(0);
                        } else {
                            bean.setPlayTime(watchProgress.intValue());
                            bean.setProgress(progress.intValue());
                        }
                        videoDao.insert(bean);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe();


            // The user stream is subscribed to and disposed at once, so userIdTmp is set only if a
            // non-null user is emitted synchronously during subscribe. Otherwise it stays null and
            // the knowledge query below runs with a null user id.
            AtomicReference<String> userIdTmp = new AtomicReference<>();
            AppInitializer.getInstance().getComponent().environment().currentUserType()
                    .observe()
                    .filter(UserState::isNotNull)
                    .map(CastFunction.create(User.class))
                    .subscribe((Consumer<User>) user -> {
                        userIdTmp.set(user.getUserId());
                    }).dispose();
            // The knowledge lookup is asynchronous: when a matching row arrives on an io thread,
            // its play time, progress and play status are overwritten and saved through insert,
            // with isFinish stored as the play status.
            KnowledgeDao knowledgeDao = ExerciseDatabase.getInstance(AppInitializer.getInstance().getApplication()).getKnowledgeDao();

            // 定义查询知识点会话
            knowledgeDao
                    .findByKnowledgeIdAndUserId(lectureId.intValue(), userIdTmp.get())
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<KnowledgeDbBean>() {
                        @Override
                        public void accept(KnowledgeDbBean knowledgeDbBean) throws Exception {
                            updateKnowledge(knowledgeDbBean);
                        }

                        public void updateKnowledge(KnowledgeDbBean knowledgeDbBean) throws Exception {
                            knowledgeDbBean.setPlayTime(watchProgress.intValue());
                            knowledgeDbBean.setProgress(progress.intValue());
                            knowledgeDbBean.setPlayStatus(isFinish.intValue());
                            knowledgeDao.insert(knowledgeDbBean);
                        }
                    });

            // Posted right after the database work is only scheduled, so subscribers can receive
            // it before either database write has finished.
            EventBus.getDefault().post(new LectureProgress(progress.intValue(), lectureId.intValue(), courseId.intValue(), watchProgress.intValue(), isFinish.intValue(), watchTime));
        }
    }


    /**
     * Builds a new repository for each call and uploads the progress; the observer's success
     * handler is empty, so the server result is not used here.
     */
    public void uploadProgress(Number courseId, Number lectureId, Number subjectId, Number watchProgress, Number playStatus, Number progress) {
        VideoHistoryRepository historyRepository = new VideoHistoryRepository(AppInitializer.getInstance().getComponent().environment().fudaoRetrofit());
        historyRepository.uploadVideoHistory(courseId, lectureId, subjectId, watchProgress, playStatus, progress)
                .observeForever(new ResultObserver<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                    }
                });
    }
}
