/*
 * Loads a paper page by page through PaperRepository and exposes it, together with a flattened
 * title list, as LiveData. First-page progress, content, empty and error states go through the
 * inherited emit methods. buildTitleList expands typeModel 4 groups into their children and gives
 * each title an analyze state based on its type and doStatus. The three fetch methods hand the
 * repository's LiveData straight to the caller. loadPaper must have run before getTitles is
 * called.
 */
package com.lormevio.app_exercises.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.lormevio.app_exercises.bean.ExPaperBean;
import com.lormevio.app_exercises.repository.PaperRepository;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.resource.ResultObserver;
import com.ui.toast.ToastProvider;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.List;

public class FaultRecordViewModel extends BasicViewModel {
    private final PaperRepository repository;
    /**
     * Created by the first loadPaper call and reused, so all pages write into the LiveData that
     * loadPaper returns.
     */
    private MutableLiveData<ExPaperBean> paper;
    private MutableLiveData<List<ExPaperBean.TitleBean>> titles;

    public FaultRecordViewModel() {
        this.repository = new PaperRepository(environment.tikuRetrofit());
    }

    public LiveData<ExPaperBean> loadPaper(Activity activity, String dotoken, long paperNo, String type, int pageNum) {
        if (paper == null) {
            paper = new MutableLiveData<>();
        }
        // Each call attaches a new ResultObserver whose callbacks apply to this pageNum only.
        repository.loadPaper(dotoken, paperNo, type, pageNum)
                .observeForever(new ResultObserver<ExPaperBean>(activity) {

                    @Override
                    public void onSuccess(ExPaperBean data) {
                        // A title count of 0 clears paper and titles. Only the first page (pageNum
                        // 0 or 1) calls emitEmpty.
                        if (data.getTitleCount() == 0) {
                            //完全没有题库
                            if (pageNum <= 1) {
                                emitEmpty();
                            }
                            paper.setValue(null);
                            publishTitles(null);
                        } else {
                            // Titles are rebuilt before paper is set, so observers of paper find
                            // the new list. emitContent is called after both.
                            publishTitles(data);
                            paper.setValue(data);
                            emitContent();
                        }
                    }

                    @Override
                    public void onNetError(String error) {
                        // A failed first page calls emitNoNetwork. A failed later page sets paper
                        // and titles to null without changing the page state.
                        ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), error);
                        if (pageNum <= 1) {
                            emitNoNetwork();
                        } else {
                            paper.setValue(null);
                            publishTitles(null);
                        }
                    }

                    @Override
                    public void onApiError(String error) {
                        // API errors take the same path as network errors.
                        ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), error);
                        if (pageNum <= 1) {
                            emitNoNetwork();
                        } else {
                            paper.setValue(null);
                            publishTitles(null);
                        }
                    }

                    @Override
                    public void onLoading() {
                        // The first page calls emitProgress while loading. Later pages make no call.
                        if (pageNum <= 1) {
                            emitProgress();
                        }
                    }
                });
        return paper;
    }

    /**
     * 题表数据
     */
    public LiveData<List<ExPaperBean.TitleBean>> getTitles() {
        // The first call builds titles from paper's current value, which needs paper to exist.
        if (titles == null) {
            publishTitles(paper.getValue());
        }
        return titles;
    }

    /**
     * One LiveData is reused so that observers get each rebuilt list; a null bean publishes null.
     */
    public void publishTitles(ExPaperBean bean) {
        if (titles == null) {
            titles = new MutableLiveData<>();
        }
        titles.setValue(buildTitleList(bean));
    }

    /**
     * 重新构建试卷题表
     */
    public List<ExPaperBean.TitleBean> buildTitleList(ExPaperBean paperBean) {
        // A null paper gives a null list rather than an empty one.
        if (paperBean == null) {
            return null;
        } else {
            // No scheduler is applied, so the chain runs synchronously and flatList is filled when
            // subscribe returns.
            List<ExPaperBean.TitleBean> flatList = new ArrayList<>();
            // typeModel 为 4 的题目展开为其子题，子题带上父题的描述
            Flowable.fromIterable(paperBean.getTitles()).concatMap((Function<ExPaperBean.TitleBean, Publisher<ExPaperBean.TitleBean>>) item -> {
                // The order is kept and the group itself is dropped: [A, G(4: c1, c2), B] becomes
                // [A, c1, c2, B].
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
                    // Types 6 and 7 get 1 when unanswered and 2 otherwise; type 3 gets 2 once
                    // answered.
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
                // Only titles still at state 0 fall through to these rules: doStatus 3 gives 2,
                // and doStatus 2 gives 1.
                if (item.getAnalyzeState() == 0 && item.getDoStatus() == 3) {
                    item.setAnalyzeState(2);
                }
                if (item.getAnalyzeState() == 0 && item.getDoStatus() == 2) {
                    item.setAnalyzeState(1);
                }
                // The beans added are the same objects the paper holds, so their new states show
                // there too.
                flatList.add(item);
            });
            return flatList;
        }
    }

    /**
     * Each fetch method returns the repository's LiveData unchanged; this one sends dotoken and
     * knowledgeId to loadTitleCount.
     */
    public LiveData<Resource<Integer>> fetchStatus(String dotoken, long knowledgeId) {
        return repository.loadTitleCount(dotoken, knowledgeId);
    }

    /**
     * Sends no and dotoken to loadPaperStatus.
     */
    public LiveData<Resource<String>> fetchContent(int no, String dotoken) {
        return repository.loadPaperStatus(no, dotoken);
    }

    /**
     * Sends knowledgeId, dotoken and type to loadPaperScoreAlt.
     */
    public LiveData<Resource<Integer>> fetchProgress(long knowledgeId, String dotoken, long type) {
        return repository.loadPaperScoreAlt(knowledgeId, dotoken, type);
    }
}
