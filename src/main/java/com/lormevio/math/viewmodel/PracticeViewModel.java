/*
 * Drives the practice screen's course selection: it holds the chosen version, grade and chapter,
 * and loads the outline tree, the lesson list, the home-page position config and the
 * error-question count. Each result is published through LiveData or a PublishSubject for the UI.
 * Most data is first shown from a local copy (preferences, the CacheManager keyed by
 * "version_grade_chapter", a bundled asset or the stored AppConfig) and then requested from the
 * network, with good replies written back to that store. Lesson callbacks compare their request
 * ids with versionInfo, so a reply for an older selection does not overwrite the current one.
 * Stored AppConfig and User objects are read by subscribing and taking whatever value the
 * subscription has delivered by the time subscribe returns.
 */
package com.lormevio.math.viewmodel;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.bean.CacheManager;
import com.lormevio.lib_core.bean.LearningSelection;
import com.lormevio.lib_core.bean.LessonCatalog;
import com.lormevio.lib_core.bean.PositionConfig;
import com.lormevio.lib_core.bean.UserGuideTree;
import com.lormevio.lib_core.entity.ApiBody;
import com.lormevio.lib_core.resource.NetworkBoundCodeResource;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigState;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.model.UserState;
import com.lormevio.math.R;
import com.lormevio.math.api.ErrorTargetApi;
import com.lormevio.math.bean.TeachMaterialTreeResponse;
import com.lormevio.math.fragment.LessonUtils;
import com.lormevio.math.repository.KnowledgeRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

@NBSInstrumented
public class PracticeViewModel extends BasicViewModel {
    public MutableLiveData<UserGuideTree> configData = new MutableLiveData<>(); //全部大纲数据
    public MutableLiveData<PositionConfig> mainConfigData = new MutableLiveData<>();  //主页配置信息
    public MutableLiveData<Integer> loadState = new MutableLiveData<>(); //加载状态。0为成功，1加载失败，2为空
    //重试的时候，返回重选年级信息
    public PublishSubject<Object> resultSubject = PublishSubject.create();
    /**
     * Error-question count, set by refreshErrorCount from the network and by loadUserErrorCount
     * from the stored user.
     */
    public MutableLiveData<Integer> errorCount = new MutableLiveData<>();
    public MutableLiveData<Integer> questionCount = new MutableLiveData<>();
    /**
     * Outline tree from the network, published only by fetchConfig with refresh=true; configData
     * instead holds the saved or bundled copy.
     */
    public MutableLiveData<UserGuideTree> latestConfigData = new MutableLiveData<>();
    public MutableLiveData<List<LessonCatalog.LessonItem>> lessonListData = new MutableLiveData<>();
    /**
     * Current selection. selectVersion and fetchLessons overwrite its ids before any lookup, and
     * the lesson callbacks check their own ids against it to drop stale replies.
     */
    public LearningSelection versionInfo;
    KnowledgeRepository fudaoApi;
    ErrorTargetApi tikuApi;
    /**
     * Raw outline JSON that loadLocalConfig reads from preferences; it stays unset until then and
     * is empty when nothing is saved.
     */
    public String cachedConfigJson;

    /**
     * Builds the outline/lesson repository and the error-question API from the environment's two
     * Retrofit instances, then restores the last selection from the stored config.
     */
    public PracticeViewModel(){
        fudaoApi = new KnowledgeRepository(environment.fudaoRetrofit());
        tikuApi = environment.tikuRetrofit().create(ErrorTargetApi.class);
        versionInfo = loadVersionInfo();
    }

    @SuppressLint("CheckResult")
    public LearningSelection loadVersionInfo() {
        // The get below sees only an AppConfig delivered during subscribe; if none was delivered,
        // or it has no selection, a new empty LearningSelection is returned.
        AtomicReference<AppConfig> atomicReference = new AtomicReference<>();
        addDisposable(environment.currentConfigType().observe()
                .filter(ConfigState::isNotNull)
                .map(AppConfig.class::cast)
                .subscribe(atomicReference::set));
        AppConfig config = atomicReference.get();
        if (config == null || config.getmVersionInfo() == null) {
            return new LearningSelection();
        } else return config.getmVersionInfo();
    }

    //保存选择的版本信息

    /**
     * @param responseStr 题单接口返回的字符串数据，非空时缓存下来
     */
    @SuppressLint("CheckResult")
    public void saveVersionInfo(LearningSelection selection, String responseStr) {
        if (!TextUtils.isEmpty(responseStr)) {
            // The cache key is the three ids joined by "_". For example, version 1, grade 2,
            // chapter 3 gives "1_2_3". The value is the lesson-list JSON that selectVersion and
            // fetchLessons read back.
            CacheManager.getInstance().putString(String.valueOf(selection.versionId) + "_" + selection.gradeId + "_" + selection.chapterId, responseStr);//缓存下来
        }
        // Reads the stored config the same way as loadVersionInfo; a missing config or selection
        // is created, so the ids below always have a target.
        AtomicReference<AppConfig> atomicReference = new AtomicReference<>();
        addDisposable(environment.currentConfigType().observe()
                .filter(ConfigState::isNotNull)
                .map(AppConfig.class::cast)
                .subscribe(atomicReference::set));
        AppConfig config = atomicReference.get();
        if (config == null) config = new AppConfig();
        if (config.getmVersionInfo() == null) config.setmVersionInfo(new LearningSelection());
        config.getmVersionInfo().setVersionId(selection.versionId);
        config.getmVersionInfo().setGradeId(selection.gradeId);
        config.getmVersionInfo().setChapterId(selection.chapterId);
        // lessonId is copied too, although selectVersion and fetchLessons only change the other
        // three ids.
        config.getmVersionInfo().setLessonId(selection.lessonId);
        // Writing the config back lets loadVersionInfo, which the constructor calls, restore this
        // selection later.
        environment.currentConfigType().update(config);
    }

    /**
     * Shows the saved outline if preferences hold one, otherwise the bundled asset, and then
     * always requests a fresh outline. The network copy goes to latestConfigData and is saved, so
     * the next call here reads it from preferences.
     */
    public void loadLocalConfig() {
        Gson gson = new Gson();
        cachedConfigJson = environment.preferenceTypeDelegate().getTeachMaterialTree().getValue();
        if (!TextUtils.isEmpty(cachedConfigJson)) {
            UserGuideTree guideTree = gson.fromJson(cachedConfigJson, UserGuideTree.class);
            // A null parse leaves configData unchanged and, unlike the empty case, does not fall
            // back to the asset.
            if (guideTree != null) {
                configData.setValue(guideTree);
            }
        } else {
            loadTeachMaterialTree();
        }
        fetchConfig(true, false);
    }

    /**
     * Switches the selection and publishes the cached lesson list for it, if there is one. No
     * network request is made, and with no cache loadState and lessonListData keep their old
     * values. Unlike fetchLessons, an empty cached list is still published.
     */
    public void selectVersion(int version, int grade, int chapter) {
        versionInfo.versionId = version;
        versionInfo.gradeId = grade;
        versionInfo.chapterId = chapter;
        String responseStr = CacheManager.getInstance().getString(String.valueOf(version) + "_" + grade + "_" + chapter);
        if (!TextUtils.isEmpty(responseStr)) {
            loadState.setValue(0);
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<LessonCatalog.LessonItem>>() {
            }.getType();
            ArrayList<LessonCatalog.LessonItem> lessonList = gson.fromJson(responseStr, type);
            lessonListData.setValue(lessonList);
        }
    }


    /**
     * Stores the outline as JSON in the same preference that loadLocalConfig reads and
     * SplashViewModel.hasSavedConfig checks.
     */
    private void saveConfig(UserGuideTree configure) {
        Gson gson = new Gson();
        environment.preferenceTypeDelegate().getTeachMaterialTree().setValue(gson.toJson(configure));
    }

    public void fetchConfig(boolean refresh, boolean showToast) {
        // Each call starts a new request with its own observer, and the callbacks below run when
        // the result arrives.
        fudaoApi.getTeachMaterialTree().observeForever(new ResultObserver<BaseResponse<UserGuideTree>>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(BaseResponse<UserGuideTree> response) {
                // Emitted before the state check, so subscribers hear of every reply that reaches
                // onSuccess, even one without a 200 state.
                resultSubject.onNext(versionInfo);
                if (response != null && response.getState() == 200) {
                    UserGuideTree mData = response.getData();
                    //保存元数据
                    if (mData != null) saveConfig(mData);
                    // The stored copy is replaced on any 200 state with data. Only refresh=true also pushes
                    // the tree to observers.
                    if (mData != null && refresh) {
                        latestConfigData.setValue(mData);
                    }
                }
            }

            @Override
            public void onNetError(String message) {
                // showToast is guarded so that a failure there cannot stop the loadState and
                // resultSubject updates below.
                try {
                    if (showToast) {
                        showToast(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failure is reported only when nothing is cached for the current selection.
                // Example: with selection 1/2/3 and "1_2_3" cached, loadState is left unchanged
                // and the cached list stays on screen.
                if (versionInfo != null) {
                    String errorData = CacheManager.getInstance().getString(String.valueOf(versionInfo.versionId) + "_" + versionInfo.gradeId + "_" + versionInfo.chapterId);
                    if (TextUtils.isEmpty(errorData)) {
                        loadState.setValue(1);//加载失败
                    }
                } else {
                    loadState.setValue(1);//加载失败
                }
                // Subscribers get -200 on failure, in place of the selection that is emitted on
                // success.
                resultSubject.onNext(-200);
            }

            // Handled the same way as onNetError: a guarded toast, loadState 1 only without a
            // cached list, then -200.
            @Override
            public void onApiError(String error) {
                try {
                    if (showToast) {
                        showToast(error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (versionInfo != null) {
                    String errorData = CacheManager.getInstance().getString(String.valueOf(versionInfo.versionId) + "_" + versionInfo.gradeId + "_" + versionInfo.chapterId);
                    if (TextUtils.isEmpty(errorData)) {
                        loadState.setValue(1);//加载失败
                    }
                } else {
                    loadState.setValue(1);//加载失败
                }
                resultSubject.onNext(-200);
            }
        });
    }

    /**
     * Shows the cached lesson list at once and then asks the network. The ids are written into
     * versionInfo first, so the callbacks can tell whether their request is still the current one.
     */
    public void fetchLessons(int versionId, int gradeId, int chapterId) {
        versionInfo.versionId = versionId;
        versionInfo.gradeId = gradeId;
        versionInfo.chapterId = chapterId;
        String responseStr = CacheManager.getInstance().getString(String.valueOf(versionId) + "_" + gradeId + "_" + chapterId);
        if (!TextUtils.isEmpty(responseStr)) {
            loadState.setValue(0);
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<LessonCatalog.LessonItem>>() {
            }.getType();
            ArrayList<LessonCatalog.LessonItem> lessonList = gson.fromJson(responseStr, type);
            // An empty cached list is not published, although loadState was already set to 0
            // above.
            if (lessonList != null && lessonList.size() > 0)
                lessonListData.setValue(lessonList);
        }
        fudaoApi.queryLesson(versionId, gradeId, chapterId).observeForever(new ResultObserver<BaseResponse<LessonCatalog>>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(BaseResponse<LessonCatalog> responseApiResponse) {
                // Stale-reply example: a request for 1/2/3 is followed by one for 1/2/4. When the
                // first reply arrives, versionInfo.chapterId is 4, so that reply is ignored.
                if (responseApiResponse != null && responseApiResponse.getState() == 200 && versionId == versionInfo.versionId
                        && gradeId == versionInfo.gradeId && chapterId == versionInfo.chapterId) {//先判断版本号参数是否和当前相同
                    // A non-zero deleteStatus shows a toast and reloads the outline; loadState and
                    // the lesson list are left untouched.
                    if (responseApiResponse.getData() != null && responseApiResponse.getData().deleteStatus != 0) {//说明是此lesson被删除
                        showToast(AppInitializer.getInstance().getApplication().getString(R.string.string_leeson_no_data));
                        fetchConfig(true, false);
                    } else if (responseApiResponse.getData() != null && responseApiResponse.getData().lessonList != null && responseApiResponse.getData().lessonList.size() > 0) {
                        loadState.setValue(0);//加载成功
                        // Caches the list under the current ids and also writes the selection into
                        // the stored config.
                        saveVersionInfo(versionInfo, new Gson().toJson(responseApiResponse.getData().lessonList));
                        lessonListData.setValue(responseApiResponse.getData().lessonList);
                    } else {//获取到值为空的话，显示空白页
                        loadState.setValue(2);
                    }
                }
            }

            @Override
            public void onNetError(String error) {
                // Only a reply for the current selection changes loadState. A cached list that
                // decodes to at least one item keeps 0; a missing cache, or one that decodes to
                // null or an empty list, ends at 1.
                if (versionId == versionInfo.versionId
                        && gradeId == versionInfo.gradeId
                        && chapterId == versionInfo.chapterId) {//先判断版本号参数是否和当前相同
                    String responseStr = CacheManager.getInstance().getString(String.valueOf(versionId) + "_" + gradeId + "_" + chapterId);
                    if (!TextUtils.isEmpty(responseStr)) {
                        loadState.setValue(0);//缓存还在
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<LessonCatalog.LessonItem>>() {
                        }.getType();
                        ArrayList<LessonCatalog.LessonItem> lessonList = gson.fromJson(responseStr, type);
                        if (lessonList == null || lessonList.size() <= 0) loadState.setValue(1);
                    } else loadState.setValue(1);//缓存已经失效
                }
                // Checked even for stale replies, so any lesson failure while the current
                // chapterId is ERROR_DATA reloads the outline.
                if (versionInfo.chapterId == LearningSelection.ERROR_DATA) {//章节为错误数据时，还需要刷新大纲数据
                    fetchConfig(true, false);
                }

            }

            @Override
            public void onApiError(String error) {
                // Same handling as onNetError: the cache decides between 0 and 1 for the current
                // selection, and ERROR_DATA reloads the outline.
                if (versionId == versionInfo.versionId
                        && gradeId == versionInfo.gradeId
                        && chapterId == versionInfo.chapterId) {//先判断版本号参数是否和当前相同
                    String responseStr = CacheManager.getInstance().getString(String.valueOf(versionId) + "_" + gradeId + "_" + chapterId);
                    if (!TextUtils.isEmpty(responseStr)) {
                        loadState.setValue(0);//缓存还在
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<LessonCatalog.LessonItem>>() {
                        }.getType();
                        ArrayList<LessonCatalog.LessonItem> lessonList = gson.fromJson(responseStr, type);
                        if (lessonList == null || lessonList.size() <= 0) loadState.setValue(1);
                    } else loadState.setValue(1);//缓存已经失效
                }
                if (versionInfo.chapterId == LearningSelection.ERROR_DATA) {//章节为错误数据时，还需要刷新大纲数据
                    fetchConfig(true, false);
                }
            }
        });
    }

    /**
     * Calls fetchLessons with the same arguments, so the cached list is shown again before the
     * request.
     */
    public void refreshLessons(int versionId, int gradeId, int chapterId) {
        fetchLessons(versionId, gradeId, chapterId);
    }

    /**
     * 保存主页配置信息
     *
     * @param configure 获取到的相应数据
     */
    @SuppressLint("CheckResult")
    private void saveMainConfigure(PositionConfig configure) {
        // Reads the stored config the same way as loadVersionInfo, replaces only the home-page
        // config (null included) and writes the config back.
        AtomicReference<AppConfig> atomicReference = new AtomicReference<>();
        addDisposable(environment.currentConfigType().observe()
                .filter(ConfigState::isNotNull)
                .map(AppConfig.class::cast)
                .subscribe(atomicReference::set));
        AppConfig config = atomicReference.get();
        if (config == null) config = new AppConfig();
        config.setmTagMainConfigure(configure);
        environment.currentConfigType().update(config);
    }

    /**
     * 从本地配置中拿出主页配置信息，将其显示
     */
    @SuppressLint("CheckResult")
    public void loadMainConfigure() {
        //拿本地配置刷一波
        AtomicReference<AppConfig> atomicReference = new AtomicReference<>();
        // Shows the stored home-page config when a config was read, which may publish null, and
        // then always requests a fresh one with the fixed version and code below.
        addDisposable(environment.currentConfigType().observe().
                filter(ConfigState::isNotNull)
                .map(AppConfig.class::cast)
                .subscribe(atomicReference::set));
        AppConfig config = atomicReference.get();
        if (config != null) {
            mainConfigData.setValue(config.getmTagMainConfigure());
        }
        fetchMainConfigure(2, "APPLXBTBQ");
    }

    //请求主页配置信息
    public void fetchMainConfigure(int version, String code) {
        // On a 200 state the payload is both stored and published, even when it is null. Only
        // onSuccess is overridden here.
        fudaoApi.getPositionInfo(version, code).observeForever(new ResultObserver<BaseResponse<PositionConfig>>() {
            @Override
            public void onSuccess(BaseResponse<PositionConfig> configureApiResponse) {
                if (configureApiResponse != null && configureApiResponse.getState() == 200) {
                    //保存主页配置信息
                    saveMainConfigure(configureApiResponse.getData());
                    //刷新页面信息
                    mainConfigData.setValue(configureApiResponse.getData());
                }
            }

        });
    }

    /**
     * Skipped while versionId is ERROR_DATA. Otherwise the count is requested with type "G" and
     * the current versionId, widened to long.
     */
    public void refreshErrorCount() {
        if (versionInfo.versionId != LearningSelection.ERROR_DATA) //不是错题集下才去获取错题数量
            fetchCount("G", versionInfo.versionId)
                    .observeForever(new ResultObserver<Integer>() {
                        @SuppressLint("CheckResult")
                        @Override
                        public void onSuccess(Integer integer) {
                            // The count is also written into the stored user, if one is read
                            // during subscribe, so loadUserErrorCount picks it up; errorCount is
                            // published either way.
                            AtomicReference<User> atomicReference = new AtomicReference<>();
                            addDisposable(environment.currentUserType().observe()
                                    .filter(UserState::isNotNull)
                                    .map(state -> (User) state)
                                    .subscribe(atomicReference::set));
                            User user = atomicReference.get();
                            if (user != null) {
                                user.setErrorCount(integer);
                                environment.currentUserType().update(user);
                            }
                            errorCount.setValue(integer);
                        }
                    });
    }

    /**
     * Parses the bundled teachMaterialTree.json asset and publishes its data as configData. It
     * does not save to preferences, so loadLocalConfig keeps falling back here until a network
     * outline is saved.
     */
    public void loadTeachMaterialTree() {
        String response = LessonUtils.readAssetText(AppInitializer.getInstance().getApplication(), "teachMaterialTree.json");
        Gson gson = new Gson();
        TeachMaterialTreeResponse teachMaterialTreeResponse = gson.fromJson(response, TeachMaterialTreeResponse.class);
        if (teachMaterialTreeResponse != null && teachMaterialTreeResponse.data != null) {
            configData.setValue(teachMaterialTreeResponse.data);//刷新版本
        }
    }

    /**
     * The subscription stays registered, so every later non-null user update republishes that
     * user's error count, including the count that refreshErrorCount writes.
     */
    public void loadUserErrorCount() {
        addDisposable(environment.currentUserType().observe()
                .filter(UserState::isNotNull)
                .map(state -> (User) state)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        updateErrorCount((User)o);
                    }
                    public void updateErrorCount(User user) throws Exception {
                        if (null != user)
                            errorCount.setValue(user.getErrorCount());
                    }
                }));
    }

    //获取错题数量
    public LiveData<Resource<Integer>> fetchCount(final String grade, final long version) {
        // Wraps a request built by createCall in a NetworkBoundCodeResource and returns its result
        // LiveData, which callers observe for the count.
        return new NetworkBoundCodeResource<Integer, ApiBody<Integer>>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<ApiBody<Integer>>> createCall() {
                // Example: refreshErrorCount with versionId 5 sends {type=G, id=5} to the
                // error-question API.
                HashMap<String, Object> params = new HashMap<>(2);
                params.put("type", grade);
                params.put("id", version);
                return tikuApi.submitErrorTarget(params);
            }
        }.getResult();
    }
}
