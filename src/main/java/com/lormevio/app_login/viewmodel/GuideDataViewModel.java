/*
 * Runs the textbook-selection step. loadGuideData fetches the textbook tree into guideData.
 * versionData and grade must then be set before loadLessons or saveSelection runs: both check
 * versionData for null but use grade directly. Each request is a RegistryRepository LiveData
 * observed forever. On a 200 state the success path stores the tree as JSON in preferences, writes
 * the chosen ids into the shared AppConfig, caches the returned lesson list and sets loadedState
 * to 1. saveSelection also logs the user in when a usable token comes back, and it carries the
 * server's chapter and lesson ids into the config through registeredSelection.
 */
package com.lormevio.app_login.viewmodel;

import android.annotation.SuppressLint;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.evdanix.video.utils.AddVideoChecker;
import com.lormevio.app_login.R;
import com.lormevio.app_login.repository.RegistryRepository;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicViewModel;
import com.lormevio.lib_core.bean.CacheManager;
import com.lormevio.lib_core.bean.LearningSelection;
import com.lormevio.lib_core.bean.LessonCatalog;
import com.lormevio.lib_core.bean.UserGuideTree;
import com.lormevio.lib_core.bean.UserProfile;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigState;
import com.lormevio.lib_core.model.User;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * In each request below, onLoading calls emitEmpty, and the success, network-error and API-error
 * callbacks all call emitProgress before anything else. A non-200 state toasts the server message,
 * and the two error callbacks toast their error string.
 */
@NBSInstrumented
public class GuideDataViewModel extends BasicViewModel {
    /**
     * 教材数据
     */
    public MutableLiveData<UserGuideTree> guideData = new MutableLiveData<>();

    public MutableLiveData<UserGuideTree.GuideVersion> versionData = new MutableLiveData<>();
    public MutableLiveData<ArrayList<UserGuideTree.GuideGrade>> gradeData = new MutableLiveData<>();

    /**
     * Chosen grade; loadLessons, saveSelection and cacheLessons read it without a null check, so
     * it must be set before they run.
     */
    public UserGuideTree.GuideGrade grade;
    /**
     * Set to 1 only after a lesson request or a registration returns state 200 and its results
     * have been stored.
     */
    public MutableLiveData<Integer> loadedState = new MutableLiveData<>();
    RegistryRepository guideApi;
    /**
     * Selection parsed from a registration response. handleLoginResult hands it to cacheLessons,
     * which consumes it and resets it to null, so a later loadLessons starts from a fresh
     * selection.
     */
    private LearningSelection registeredSelection;


    @Inject
    public GuideDataViewModel() {
        // environment comes from BasicViewModel; the repository built on its Retrofit instance
        // serves all three requests in this class.
        guideApi = new RegistryRepository(environment.fudaoRetrofit());
    }

    public void loadGuideData() {
        // A null response, or a 200 response with null data, leaves guideData unchanged; only a
        // 200 response carrying data publishes the tree.
        guideApi.getTeachMaterialTree().observeForever(new ResultObserver<BaseResponse<UserGuideTree>>() {
            @Override
            public void onSuccess(BaseResponse<UserGuideTree> userGuideTreeApiResponse) {
                emitProgress();
                if (userGuideTreeApiResponse == null) {
                    return;
                }
                if (userGuideTreeApiResponse.getState() == 200) {
                    UserGuideTree data = userGuideTreeApiResponse.getData();
                    if (data == null) {
                        return;
                    }
                    guideData.setValue(data);
                } else {
                    showToast(userGuideTreeApiResponse.getMessage());
                }
            }

            @Override
            public void onLoading() {
                emitEmpty();
            }

            @Override
            public void onNetError(String s) {
                emitProgress();
                showToast(s);


            }

            @Override
            public void onApiError(String s) {
                emitProgress();
                showToast(s);

            }

        });
    }

    /**
     * Serializes the whole tree with Gson and stores the string in the preference delegate's
     * textbook-tree entry, replacing any earlier value.
     */
    private void saveGuideData(UserGuideTree temp) {
        environment.preferenceTypeDelegate().getTeachMaterialTree().setValue(NBSGsonInstrumentation.toJson(new Gson(), temp));
    }


    /**
     * Replaces mVersionInfo with a fresh LearningSelection that holds only versionId and gradeId,
     * so earlier chapter and lesson ids are dropped, unless a registered selection is pending, whose
     * chapter and lesson ids are kept. saveVersion in LoginViewModel keeps the
     * existing object instead.
     */
    @SuppressLint("CheckResult")
    private void cacheLessons(ArrayList<LessonCatalog.LessonItem> lessonList) {
        // Reads the current config synchronously through the subscription
        final AtomicReference<AppConfig> tempConfig = new AtomicReference<>();
        // Only non-null config states pass the filter; each is cast to AppConfig and kept in
        // tempConfig, so the last value delivered before get() below is the one used.
        Observable<ConfigState> config = environment.currentConfigType().observe().filter(ConfigState::isNotNull);
        addDisposable(config
                .map(AppConfig.class::cast)
                .subscribe(tempConfig::set)
        );
        // If the subscription has delivered nothing by this point, a blank AppConfig is filled in
        // and written back instead.
        AppConfig appConfig = tempConfig.get();
        if (appConfig == null) {
            appConfig = new AppConfig();
        }
        appConfig.setmVersionInfo(registeredSelection != null ? registeredSelection : new LearningSelection());
        registeredSelection = null;
        Gson gson = new Gson();
        // versionId and gradeId always come from the current versionData and grade, even over a
        // registered selection, while that selection's chapterId and lessonId are kept. Example:
        // server ids 7, 2, 15, 40 with versionId 12 and gradeId 3 give 12, 3, 15, 40 and the
        // lesson cache key "12_3_15".
        appConfig.getmVersionInfo().versionId = versionData.getValue().versionId;
        appConfig.getmVersionInfo().gradeId = grade.gradeId;
        // The key is the three ids joined as text with no separator. For example, versionId 12 and
        // gradeId 3 give "123", followed by the selection's chapterId.
        CacheManager.getInstance().putString(String.valueOf(appConfig.getmVersionInfo().versionId) + "_" + appConfig.getmVersionInfo().gradeId + "_" + appConfig.getmVersionInfo().chapterId, NBSGsonInstrumentation.toJson(gson, lessonList));
        environment.currentConfigType().update(appConfig);
    }

    public void loadLessons() {
        // Without a version nothing can be requested, so the missing-grade string is toasted and
        // no request is sent.
        if (versionData.getValue() == null) {
            showToast(AppInitializer.getInstance().getApplication().getString(R.string.lg_null_grade));
            return;
        }
        guideApi.saveUserGuideData(versionData.getValue().versionName, grade.gradeId, grade.gradeName, versionData.getValue().versionId).observeForever(new ResultObserver<BaseResponse<LessonCatalog>>() {
            @Override
            public void onSuccess(BaseResponse<LessonCatalog> lessonCatalogApiResponse) {
                emitProgress();
                if (lessonCatalogApiResponse == null) {
                    return;
                }
                if (lessonCatalogApiResponse.getState() == 200) {
                    // The tree is stored first, then cacheLessons rewrites the config, and only
                    // then does loadedState fire, so its observers find both already saved.
                    saveGuideData(guideData.getValue());
                    cacheLessons(lessonCatalogApiResponse.getData().lessonList);
                    loadedState.setValue(1);
                } else {
                    showToast(lessonCatalogApiResponse.getMessage());
                }
            }

            @Override
            public void onLoading() {
                emitEmpty();
            }

            @Override
            public void onNetError(String s) {
                emitProgress();
                showToast(s);
            }

            @Override
            public void onApiError(String s) {
                emitProgress();
                showToast(s);

            }
        });
    }

    /**
     * Same precondition as loadLessons; the chapter, lesson-type and name strings go to register
     * unchanged, after the version and grade fields.
     */
    public void saveSelection(String chapterStr, String chapterType,
                              String gradeStr, String chapterId, String lessonFirstType, String lessonSecondType, String lessonThirdType,
                              String teacherName, String studentName) {
        if (versionData.getValue() == null) {
            showToast(AppInitializer.getInstance().getApplication().getString(R.string.lg_null_grade));
            return;
        }
        guideApi.register(versionData.getValue().versionName, grade.gradeId, grade.gradeName, versionData.getValue().versionId, chapterStr, chapterType, gradeStr, chapterId, lessonFirstType, lessonSecondType, lessonThirdType, teacherName, studentName)
                .observeForever(new ResultObserver<BaseResponse<UserProfile>>() {
                    @Override
                    public void onSuccess(BaseResponse<UserProfile> userProfileApiResponse) {
                        emitProgress();
                        if (userProfileApiResponse == null) {
                            return;
                        }
                        if (userProfileApiResponse.getState() == 200) {
                            // The profile drives login and the config update in handleLoginResult
                            // before loadedState is set to 1.
                            saveGuideData(guideData.getValue());
                            handleLoginResult(userProfileApiResponse.getData());
                            loadedState.setValue(1);
                        } else {
                            showToast(userProfileApiResponse.getMessage());
                        }
                    }

                    @Override
                    public void onLoading() {
                        emitEmpty();
                    }

                    @Override
                    public void onNetError(String s) {
                        emitProgress();
                        showToast(s);
                    }

                    @Override
                    public void onApiError(String s) {
                        emitProgress();
                        showToast(s);

                    }
                });
    }

    /**
     * Logs in only when the token is non-empty and not the literal text "null" or "NULL". Without
     * such a token the session is untouched, but the selection and lessons are still stored.
     */
    private void handleLoginResult(UserProfile data) {
        User mUser = new User();
        mUser.setUserId(data.userId);
        if (!TextUtils.isEmpty(data.token) && !"null".equals(data.token) && !"NULL".equals(data.token)) {
            environment.currentUserType().login(mUser, data.token);
        }
        // Each selectData id is parsed only when non-empty and not "null" or "NULL"; otherwise the
        // fresh selection keeps its own value. Any other non-numeric text makes parseInt throw
        // NumberFormatException.
        LearningSelection selection = new LearningSelection();
        if (!TextUtils.isEmpty(data.selectData.versionId) && !"null".equals(data.selectData.versionId) && !"NULL".equals(data.selectData.versionId)) {
            selection.versionId = Integer.parseInt(data.selectData.versionId);
        }
        if (!TextUtils.isEmpty(data.selectData.gradeId) && !"null".equals(data.selectData.gradeId) && !"NULL".equals(data.selectData.gradeId)) {
            selection.gradeId = Integer.parseInt(data.selectData.gradeId);
        }
        if (!TextUtils.isEmpty(data.selectData.chapterId) && !"null".equals(data.selectData.chapterId) && !"NULL".equals(data.selectData.chapterId)) {
            selection.chapterId = Integer.parseInt(data.selectData.chapterId);
        }
        if (!TextUtils.isEmpty(data.selectData.lessonId) && !"null".equals(data.selectData.lessonId) && !"NULL".equals(data.selectData.lessonId)) {
            selection.lessonId = Integer.parseInt(data.selectData.lessonId);
        }

        // Must be assigned before cacheLessons, which takes it as the base of the new selection.
        registeredSelection = selection;
        cacheLessons(data.lessonList);
        // userId is parsed here after the config is already updated, so a non-numeric userId
        // throws NumberFormatException only at this last step.
        AddVideoChecker.getInstance().syncUser(AppInitializer.getInstance().getApplication(), Integer.parseInt(data.userId), false, true, null);
    }
}
