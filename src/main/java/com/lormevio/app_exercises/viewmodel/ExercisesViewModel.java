/*
 * Loads an exercise paper page by page through PaperRepository and publishes it as LiveData. It
 * reports first-page loading, content and error states on stateSubject. Each successful load
 * rebuilds a flattened title list, and currentIndex picks the current title from that list.
 * Answers are sent with submitTitles, and the current title's collect flag can be toggled. A
 * one-second counter starts from the paper's useTime and writes each tick back into the paper; it
 * can be paused and resumed, and onCleared stops it. loadPaper must have run before getTitles is
 * called, and the timer methods need a loaded paper value.
 */
package com.lormevio.app_exercises.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.bean.ExPaperBean;
import com.lormevio.app_exercises.bean.ExSubmitTitlesBean;
import com.lormevio.app_exercises.repository.PaperRepository;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.utils.CommonUtils;
import com.ui.toast.ToastProvider;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ExercisesViewModel extends BasicViewModel {
    /**
     * A PublishSubject keeps no last value, so a subscriber sees only the states emitted after it
     * subscribes.
     */
    private PublishSubject<PageState> stateSubject;
    private final PaperRepository repository;
    /**
     * Created by the first loadPaper call and reused by later calls, so every page load writes
     * into the one LiveData that loadPaper returns.
     */
    private MutableLiveData<ExPaperBean> paper;
    /**
     * Receives the submit results whose title list is null or empty; those results never reach
     * submitResult.
     */
    private PublishSubject<ExPaperBean> emptyPaperSubject;
    /**
     * Holds the flattened list built by buildTitleList; a null value means no paper is loaded.
     */
    private MutableLiveData<List<ExPaperBean.TitleBean>> titles;
    /**
     * 试卷已做时间
     */
    private MutableLiveData<Long> elapsedTime;
    /**
     * Null until observeElapsedTime starts the counter; pauseTimer disposes it and resumeTimer
     * replaces it.
     */
    private Disposable timerDisposable;

    public ExercisesViewModel() {
        this.emptyPaperSubject = PublishSubject.create();
        this.stateSubject = PublishSubject.create();
        this.repository = new PaperRepository(environment.tikuRetrofit());
    }

    /**
     * 加载试卷
     */
    public LiveData<ExPaperBean> loadPaper(Activity activity, String dotoken, long paperNo, String type, int pageNum) {
        if (paper == null) {
            paper = new MutableLiveData<>();
        }
        // Each call attaches its own ResultObserver, whose callbacks update paper, titles and
        // stateSubject for this pageNum only.
        repository.loadPaper(dotoken, paperNo, type, pageNum)
                .observeForever(new ResultObserver<ExPaperBean>(activity) {
                    @Override
                    public void onSuccess(ExPaperBean data) {
                        // Zero titles sets paper and titles to null. On the first page (pageNum 0
                        // or 1) emitContent is also called and stateSubject gets nothing. For
                        // example, pageNum 2 with zero titles only nulls both values.
                        if (data.getTitleCount() == 0) {
                            //完全没有题库
                            if (pageNum <= 1) {
                                emitContent();
                            }
                            paper.setValue(null);
                            publishTitles(null);
                        } else {
                            // Titles are rebuilt before paper is set, so an observer of paper that
                            // reads getTitles gets the list for this page.
                            publishTitles(data);
                            paper.setValue(data);
                            stateSubject.onNext(PageState.CONTENT);
                        }
                    }

                    @Override
                    public void onNetError(String error) {
                        ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), error);
                        // A failed first page switches the page to NETERROR. A failed later page
                        // instead sets paper and titles to null and leaves the page state as it
                        // was.
                        if (pageNum <= 1) {
                            stateSubject.onNext(PageState.NETERROR);
                        } else {
                            paper.setValue(null);
                            publishTitles(null);
                        }
                    }

                    @Override
                    public void onApiError(String error) {
                        ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), error);
                        // API errors take the same path as network errors.
                        if (pageNum <= 1) {
                            stateSubject.onNext(PageState.NETERROR);
                        } else {
                            paper.setValue(null);
                            publishTitles(null);
                        }
                    }

                    @Override
                    public void onLoading() {
                        // Only the first page reports LOADING; later pages emit no state while
                        // loading.
                        if (pageNum <= 1) {
                            stateSubject.onNext(PageState.LOADING);
                        }
                    }
                });
        return paper;
    }

    /**
     * 找到最靠后的已做题目
     * @return 题目的下标
     */
    public int lastAnsweredIndex() {
        // Returns the index of the last title whose doStatus is not 0, scanning the whole list;
        // for example, statuses [1, 0, 2, 0] give 2. With no answered title it returns 0, the same
        // result as when only the first title is answered. The title list must be non-null, which
        // means a paper must be loaded.
        List<ExPaperBean.TitleBean> list = getTitles().getValue();
        int i = 0;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).getDoStatus() != 0) {
                i = j;
            }
        }
        return i;
    }

    public PublishSubject<ExPaperBean> getEmptyPaperSubject() {
        return emptyPaperSubject;
    }

    /**
     * 获取试卷数据
     */
    public LiveData<ExPaperBean> getPaper() {
        return paper;
    }

    /**
     * One shared instance: every submitTitles call returns it, and only results that carry titles
     * are set on it.
     */
    public MutableLiveData<ExPaperBean> submitResult = new MutableLiveData<>();

    /**
     * 上传试卷答案
     * @param box 试卷体
     */
    public LiveData<ExPaperBean> submitTitles(ExSubmitTitlesBean box) {
        repository.submitPaper(box).observeForever(new ResultObserver<ExPaperBean>() {
            @Override
            public void onSuccess(ExPaperBean data) {
                // A result with a null or empty title list goes to emptyPaperSubject; any other
                // result is set on submitResult. Errors only show a toast and change neither.
                if (data.getTitles() == null || data.getTitles().size() == 0) {
                    emptyPaperSubject.onNext(data);
                } else {
                    submitResult.setValue(data);
                }
            }

            @Override
            public void onNetError(String error) {
                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), error);
            }

            @Override
            public void onApiError(String error) {
                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), error);
            }

            @Override
            public void onLoading() {
            }
        });
        return submitResult;
    }

    /**
     * 切换收藏
     */
    public void toggleCollect(long knowledgeId) {
        // Nothing is sent when no current-title LiveData can be built, that is, when no title list
        // has existed yet.
        if (getCurrentTitle() != null) {
            ExPaperBean.TitleBean pageTitle = getCurrentTitle().getValue();
            // The request asks for the opposite of the current flag: isCollect 0 sends "YES" and
            // any other value sends "NO". pageTitle is captured here, so the response flips this
            // title even if the current title has changed since.
            repository.loadPaperScore(pageTitle.getId(), pageTitle.getIsCollect() == 0 ? "YES" : "NO", knowledgeId)
                    .observeForever(new ResultObserver<Integer>() {
                        @Override
                        public void onSuccess(Integer data) {
                            if (data == 1) {
                                // Flips the flag on the toggled title, then sets it again if it
                                // is still current so observers are notified. Any data
                                // other than 1 only shows the system-error toast.
                                ExPaperBean.TitleBean current = getCurrentTitle().getValue();
                                pageTitle.setIsCollect(pageTitle.getIsCollect() == 0 ? 1 : 0);
                                if (current == pageTitle) {
                                    setCurrentTitle(pageTitle);
                                }
                            } else {
                                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), CommonUtils.getString2(R.string.msg_system_error));
                            }
                        }

                        @Override
                        public void onNetError(String error) {
                            ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), error);
                        }

                        @Override
                        public void onApiError(String error) {
                            ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), error);
                        }

                        @Override
                        public void onLoading() {
                        }
                    });
        }
    }

    /**
     * setCurrentTitle creates currentTitle lazily. currentIndex defaults to 0, so the first
     * getCurrentTitle call picks the first title unless setCurrentIndex ran before.
     */
    private MutableLiveData<ExPaperBean.TitleBean> currentTitle;
    private int currentIndex;

    /**
     * 对界面暴露的题表
     */
    public LiveData<List<ExPaperBean.TitleBean>> getTitles() {
        // The first call builds titles from paper's current value, so loadPaper must already have
        // created paper.
        if (titles == null) {
            publishTitles(paper.getValue());
        }
        return titles;
    }

    /**
     * 重新构建题表
     * @param bean 试卷数据（可为空）
     */
    public void publishTitles(ExPaperBean bean) {
        // One LiveData is reused so that existing observers receive each rebuilt list; a null bean
        // publishes null.
        if (titles == null) {
            titles = new MutableLiveData<>();
        }
        titles.setValue(buildTitleList(bean));
    }

    /**
     * 设置当前选中下标
     */
    public void setCurrentIndex(int index) {
        // The index is stored even when no list exists yet, so a later getCurrentTitle uses it.
        // When a list exists, the index must lie within it.
        currentIndex = index;
        if (getTitles().getValue() != null) {
            setCurrentTitle(getTitles().getValue().get(currentIndex));
        }
    }

    /**
     * 当前题目
     */
    public LiveData<ExPaperBean.TitleBean> getCurrentTitle() {
        // The title is picked from the list only the first time. Later calls return the same
        // LiveData as it is, so a rebuilt title list does not change the current title until
        // setCurrentIndex or setCurrentTitle is called.
        if (currentTitle == null && getTitles().getValue() != null) {
            setCurrentTitle(getTitles().getValue().get(currentIndex));
        }
        return currentTitle;
    }

    /**
     * 设置当前题目
     */
    public void setCurrentTitle(ExPaperBean.TitleBean titleBean) {
        if (currentTitle == null) {
            currentTitle = new MutableLiveData<>();
        }
        currentTitle.setValue(titleBean);
    }

    /**
     * 重新构建试卷题表
     */
    public List<ExPaperBean.TitleBean> buildTitleList(ExPaperBean paperBean) {
        // A null paper gives null, not an empty list.
        if (paperBean == null) {
            return null;
        } else {
            // No scheduler is applied, so the Flowable runs synchronously and flatList is complete
            // when subscribe returns.
            List<ExPaperBean.TitleBean> flatList = new ArrayList<>();
            // typeModel 为 4 的题目展开为其子题，子题带上父题的描述
            Flowable.fromIterable(paperBean.getTitles()).concatMap((Function<ExPaperBean.TitleBean, Publisher<ExPaperBean.TitleBean>>) item -> {
                // concatMap keeps the order and drops the group itself: [A, G(typeModel 4: c1,
                // c2), B] becomes [A, c1, c2, B].
                if (item.getTypeModel() == 4) {
                    return Flowable.fromIterable(item.getTitles()).map(child -> {
                        child.setParentDes(item.getDes());
                        child.setParentTypeCodeName(item.getTypeCodeName());
                        return child;
                    });
                } else {
                    return Flowable.just(item);
                }
            }).subscribe(item -> {
                // 根据题型和作答状态设置解析状态
                if (item.getTypeModel() == 6 || item.getTypeModel() == 7) {
                    // Types 6 and 7 always get a state from doStatus: 1 when it is 0, and 2
                    // otherwise. Type 3 gets 2 once answered and keeps its state while unanswered.
                    if (item.getDoStatus() == 0) {
                        item.setAnalyzeState(1);
                    } else {
                        item.setAnalyzeState(2);
                    }
                }
                if (item.getTypeModel() == 3) {
                    if (item.getDoStatus() != 0) {
                        item.setAnalyzeState(2);
                    }
                }
                // These two rules reach only titles still at state 0, so a state set above is
                // never overridden. For example, starting from 0, typeModel 1 with doStatus 2
                // becomes 1, while typeModel 3 with doStatus 2 already became 2. Any other
                // doStatus leaves state 0.
                if (item.getAnalyzeState() == 0 && item.getDoStatus() == 3) {
                    item.setAnalyzeState(2);
                }
                if (item.getAnalyzeState() == 0 && item.getDoStatus() == 2) {
                    item.setAnalyzeState(1);
                }
                // The list holds the same bean objects as the paper, so the states set here are
                // also visible through paper.
                flatList.add(item);
            });
            return flatList;
        }
    }

    public LiveData<Long> observeElapsedTime() {
        // The counter is created once. intervalRange emits useTime at once and then one more each
        // second, so useTime 30 gives 30, 31, 32. The ticks are timed off the main thread and
        // delivered on it, where LiveData.setValue must run.
        if (elapsedTime == null) {
            elapsedTime = new MutableLiveData<>();
            timerDisposable = Observable.intervalRange(paper.getValue().getUseTime(), Integer.MAX_VALUE, 0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Long>) time -> {
                        // Each tick is written back into the paper so that resumeTimer continues
                        // from the last value. After a pause at 45, resuming emits 45 again and
                        // then 46.
                        paper.getValue().setUseTime(time);
                        elapsedTime.setValue(time);
                    });
        }
        return elapsedTime;
    }

    public void resumeTimer() {
        // Restarts only when a counter exists and was disposed, so it does nothing before
        // observeElapsedTime or while the counter is running.
        if (timerDisposable != null && timerDisposable.isDisposed()) {
            timerDisposable = Observable.intervalRange(paper.getValue().getUseTime(), Integer.MAX_VALUE, 0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Long>) time -> {
                        paper.getValue().setUseTime(time);
                        elapsedTime.setValue(time);
                    });
        }
    }

    public void pauseTimer() {
        // Does nothing if the counter never started or is already stopped.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the counter so that no tick updates the paper after the view model is cleared.
        pauseTimer();
    }

    public PublishSubject<PageState> getStateSubject() {
        return stateSubject;
    }

    public enum PageState {
        LOADING, CONTENT, NETERROR
    }
}
