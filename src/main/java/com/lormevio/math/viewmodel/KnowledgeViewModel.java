/*
 * Loads a knowledge summary and submits answers at two levels, publishing every outcome through
 * LiveData fields the view observes. Each request attaches a ResultObserver with observeForever to
 * the LiveData the repository returns, so results arrive as callbacks that write these fields. A
 * load sets loadState and, on success with data, knowledgeData. A submission passes its tps value
 * through, and "1" or "0" picks whether the positive or the negative flag of that level goes to 1
 * on success or 0 on failure.
 */
package com.lormevio.math.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.math.bean.KnowledgeSummary;
import com.lormevio.math.repository.KnowledgeRepository;

public class KnowledgeViewModel extends BasicViewModel {

    /**
     * Set only by a successful load with non-null data, so a 200 response without data keeps the
     * previous summary; clearKnowledgeData resets it to null.
     */
    public MutableLiveData<KnowledgeSummary> knowledgeData = new MutableLiveData<>();

    public MutableLiveData<Integer> firstPositiveState = new MutableLiveData<>(); // 第一层标记结果（类型 "1"）
    public MutableLiveData<Integer> firstNegativeState = new MutableLiveData<>(); // 第一层标记结果（类型 "0"）

    public MutableLiveData<Integer> secondPositiveState = new MutableLiveData<>(); // 第二层标记结果（类型 "1"）
    public MutableLiveData<Integer> secondNegativeState = new MutableLiveData<>(); // 第二层标记结果（类型 "0"）

    public MutableLiveData<Integer> loadState = new MutableLiveData<>(); // 请求状态：1 成功，0 出错

    /**
     * Built once in the constructor from the base class's retrofit, and every request below goes
     * through it.
     */
    KnowledgeRepository repository;

    public KnowledgeViewModel() {
        repository = new KnowledgeRepository(environment.fudaoRetrofit());
    }

    public void clearKnowledgeData() {
        knowledgeData.setValue(null);
    }

    /**
     * Each call attaches a fresh observer to the repository's result; loadState is written on
     * every outcome except loading.
     */
    public void loadKnowledge(Number versionId, Number typeId, Number id, Number queryType) {
        repository.queryKnowledge(versionId, typeId, id, queryType).observeForever(new ResultObserver<BaseResponse<KnowledgeSummary>>() {
            @Override
            public void onSuccess(BaseResponse<KnowledgeSummary> response) {
                // A null response changes no field and shows no toast.
                if (response != null) {
                    // Only state 200 counts as success, so loadState becomes 1 even when the data
                    // is null; any other state, e.g. 500, sets 0 and toasts the server's message.
                    if (response.getState() == 200) {
                        loadState.setValue(1); // 完成
                        KnowledgeSummary knowledgeSummary = response.getData();
                        if (knowledgeSummary != null) {
                            knowledgeData.setValue(knowledgeSummary);
                        }
                    } else {
                        loadState.setValue(0); // 出错
                        showToast(response.getMessage());
                    }
                }
            }

            @Override
            public void onLoading() {
                // Loading is passed to the base class's emitEmpty and leaves loadState unchanged.
                emitEmpty();
            }

            @Override
            public void onNetError(String msg) {
                loadState.setValue(0); // 出错
                showToast(msg);
            }

            @Override
            public void onApiError(String msg) {
                loadState.setValue(0); // 出错
                showToast(msg);
            }
        });
    }

    /**
     * "1" sets the positive flag and "0" the negative one to 1; any other tps, including null,
     * changes nothing, since equals is called on the literal.
     */
    private void markFirstSelected(String tps) {
        if ("1".equals(tps)) {
            firstPositiveState.setValue(1);
        } else if ("0".equals(tps)) {
            firstNegativeState.setValue(1);
        }
    }

    /**
     * Same mapping as markFirstSelected but writes 0, so observers can drop a selection the server
     * did not accept.
     */
    private void clearFirstSelected(String tps) {
        if ("1".equals(tps)) {
            firstPositiveState.setValue(0);
        } else if ("0".equals(tps)) {
            firstNegativeState.setValue(0);
        }
    }

    private void markSecondSelected(String tps) {
        if ("1".equals(tps)) {
            secondPositiveState.setValue(1);
        } else if ("0".equals(tps)) {
            secondNegativeState.setValue(1);
        }
    }

    private void clearSecondSelected(String tps) {
        if ("1".equals(tps)) {
            secondPositiveState.setValue(0);
        } else if ("0".equals(tps)) {
            secondNegativeState.setValue(0);
        }
    }

    /**
     * tps is final because the anonymous observer reads it later. Success marks the first-level
     * flag for that type, while a non-200 state, a network error or an API error clears it and
     * shows a toast.
     */
    public void submitFirstAnswer(String id, String keypoint1, String keypoint2, String keypoint3, String rate, String referenceScore, final String tps, String totalScore) {
        repository.submitKnowledgeSummary(id, keypoint1, keypoint2, keypoint3, rate, referenceScore, tps, totalScore).observeForever(new ResultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                if (response != null) {
                    if (response.getState() == 200) {
                        markFirstSelected(tps);
                    } else {
                        showToast(response.getMessage());
                        clearFirstSelected(tps);
                    }
                }
            }

            // Submissions show no progress state while loading.
            @Override
            public void onLoading() {
            }

            @Override
            public void onNetError(String msg) {
                showToast(msg);
                clearFirstSelected(tps);
            }

            @Override
            public void onApiError(String msg) {
                showToast(msg);
                clearFirstSelected(tps);
            }
        });
    }

    /**
     * Same flow as submitFirstAnswer, but it uses the repository's six-argument submit and writes
     * the second-level flags.
     */
    public void submitSecondAnswer(String id, String typeId, String kp_id, String rate, String refmark, final String tps) {
        repository.submitKnowledgeSummary(id, typeId, kp_id, rate, refmark, tps).observeForever(new ResultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                if (response != null) {
                    if (response.getState() == 200) {
                        markSecondSelected(tps);
                    } else {
                        showToast(response.getMessage());
                        clearSecondSelected(tps);
                    }
                }
            }

            @Override
            public void onLoading() {
            }

            @Override
            public void onNetError(String msg) {
                showToast(msg);
                clearSecondSelected(tps);
            }

            @Override
            public void onApiError(String msg) {
                showToast(msg);
                clearSecondSelected(tps);
            }
        });
    }
}
