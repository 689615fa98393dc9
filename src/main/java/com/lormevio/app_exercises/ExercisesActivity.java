/*
 * Runs a paged exercise session for one knowledge point. initData reads the intent extras and asks
 * the view model for a paper. On each paper emission it builds a pager with one page per title,
 * jumps to the last answered index, and wires observers for elapsed time, the current title,
 * submit results and the empty-paper signal. The bottom button reads the current title's doStatus
 * and analyzeState, both to choose its label and to decide on click whether to submit one answer,
 * advance, or submit the whole paper. Page changes go through onPageSelected2, and visible time is
 * summed between onResume and onPause, then reported in onDestroy.
 */
package com.lormevio.app_exercises;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_exercises.adapter.ExercisesPagerAdapter;
import com.lormevio.app_exercises.bean.ExPaperBean;
import com.lormevio.app_exercises.bean.ExSubmitTitlesBean;
import com.lormevio.app_exercises.fragment.ExercisesFragment;
import com.lormevio.app_exercises.view.ExercisesProgress;
import com.lormevio.app_exercises.viewmodel.ExercisesViewModel;
import com.lormevio.lib_core.api.ApiRepository;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.n.schedulers.SchedulersTransformerProvider;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.lormevio.lib_core.utils.TimeFormat;
import com.jakewharton.rxbinding2.view.RxView;
import com.ui.dialog.CustomDialog;
import com.ui.define.CustomToolbar;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@Route(path = "/exercises/ExercisesActivity")
public class ExercisesActivity extends BasicArchActivity<ExercisesViewModel> {

  private CustomToolbar   toolbar;
  private ImageView       ivLeft;
  private TextView        tvSubmit;
  private ImageView       ivRight;
  private ExercisesProgress progress;
  private ViewPager       viewPager;
  private View            errorLayout;

  private ExercisesPagerAdapter adapter;
  /**
   * Latest paper from loadPaper. It is null until the first emission, which is why nextPage checks
   * it before reading the title count.
   */
  private ExPaperBean paper;
  /**
   * Set once the empty-paper subscription exists, so later paper emissions neither subscribe again
   * nor navigate twice.
   */
  private boolean emptyPaperBound;


  private String title;
  /**
   * Wall-clock millis stamped in onResume; onPause subtracts it to add the visible span to
   * totalSeconds.
   */
  private long   resumeTime;
  /**
   * Whole seconds the screen was resumed, summed over every resume/pause pair and sent once in
   * onDestroy.
   */
  private long   totalSeconds = 0;
  /**
   * Built on the first back press and reused by later ones.
   */
  private CustomDialog dialog;
  /**
   * From the KnowledgeId extra, 0 when absent; passed to loadPaper and to the summary page.
   */
  private int knowledgeId;

  private String versionId;
  private String gradeId;
  private String chapterId;
  private String lessonId;


  /**
   * Writes the view model's elapsed time into the toolbar centre as a formatted duration. It is
   * one field instance, so observing it again on a repeat paper emission with the same owner does
   * not add a second observer.
   */
  Observer timeObserver = new Observer<Long>() {
    @Override
    public void onChanged(@Nullable Long aLong) {
      updateTime(aLong);
    }

    public void updateTime(@Nullable Long currentTime) {
      toolbar.setcenterText(TimeFormat.formatDuration(currentTime, true));
    }
  };


  @Override
  protected void onSaveInstanceState(Bundle outState) {
  }

  @Override
  protected void initViewModel() {
    viewModel = ViewModelProviders.of(this).get(ExercisesViewModel.class);
    StatusBarUtil.INSTANCE.setStatusBarColor(this, ContextCompat.getColor(this, R.color.main_theme_color));
    // Maps page states to the UI. LOADING shows the loading dialog, NETERROR hides it and shows
    // the retry layout, and CONTENT hides both; any other state changes nothing. bindToLifecycle
    // ends the stream with the activity.
    addDisposable(viewModel.getStateSubject()
      .compose(bindToLifecycle())
      .compose(SchedulersTransformerProvider.create())
      .subscribe(pageState -> {
        switch (pageState) {
          case LOADING:
            showLoadingDialog();
            break;
          case NETERROR:
            dismissLoadingDialog();
            errorLayout.setVisibility(View.VISIBLE);
            break;
          case CONTENT:
            errorLayout.setVisibility(View.GONE);
            dismissLoadingDialog();
            break;
        }
      }));
  }

  @Override
  public int getLayoutId2(Bundle savedInstanceState) {
    return R.layout.ex_activity_exercises;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Restarts the view model's clock that feeds timeObserver; pauseTimer in onPause stops it
    // while the screen is hidden.
    viewModel.resumeTimer();
    resumeTime = System.currentTimeMillis();
  }

  @Override
  protected void onPause() {
    super.onPause();
    viewModel.pauseTimer();
    // Integer division drops the fraction of each span. For example, resumed at 10,000 ms and
    // paused at 12,900 ms adds 2 seconds, not 2.9.
    totalSeconds += (System.currentTimeMillis() - resumeTime) / 1000;
  }

  @Override
  public void onBackPressed() {
    if (dialog == null) {
      // The dialog cannot be cancelled from outside, and both text views are registered as click
      // targets reported to the listener.
      dialog = new CustomDialog.Builder(this).setCancelable(false).setCustomLayout(R.layout.normal_confirm_dialog).setAnimationsEnabled(true).setFullWidth().setText(R.id.tv_title, getString(R.string.ex_back_pressed)).setText(R.id.tv_left_cancel, "退出").setText(R.id.tv_right_confirm, "继续").addResourceId(R.id.tv_left_cancel).addResourceId(R.id.tv_right_confirm).setListener((view, which) -> {
        // Only which 0 finishes the activity. Every click then dismisses the dialog, so the other
        // button just returns to the exercise.
        switch (which) {
          case 0:
            finish();
            break;
        }
        dialog.dismiss();
      }).create();
    }
    dialog.show();
  }

  @Override
  public void initView(final View view) {
    // Go fullscreen unless the device reports one of the special screen features
    if (isOppoHeteromorphism(this) || isFtFeatureSupportedVendor(this) || isFtFeatureSupportedAndroid(this)) {
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    toolbar = (CustomToolbar) view.findViewById(R.id.ex_exercises_ct_toolbar);
    errorLayout = view.findViewById(R.id.ex_net_error_layout);
    viewPager = (ViewPager) view.findViewById(R.id.ex_exercises_vp_title);
    ivLeft = (ImageView) view.findViewById(R.id.ex_exercises_iv_left);
    tvSubmit = (TextView) view.findViewById(R.id.ex_exercises_tv_submit);
    ivRight = (ImageView) view.findViewById(R.id.ex_exercises_iv_right);
    progress = (ExercisesProgress) view.findViewById(R.id.ex_exercises_ep_progress);
    view.findViewById(R.id.tv_retry_status).setOnClickListener(new ExercisesClickListener(this));

    viewPager.setPageMargin(com.blankj.utilcode.util.SizeUtils.dp2px(20.0F));
    bindClickListeners();
  }

  /**
   * Ignores the passed view and runs the same reload as the retry action.
   */
  final void wrapWithStatusLayout(View view) {
    this.onRetry();
  }

  public static boolean isOppoHeteromorphism(Context context) {

    // True only when the package manager reports this exact system feature name.
    return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
  }

  // Queries FtFeature.isFeatureSupport(0x20) via reflection; false if unavailable
  public static boolean isFtFeatureSupportedVendor(Context context) {
    // Stays false on every failure path, because each catch falls through to the final return.
    boolean isFullScreenSupported = false;

    try {
      ClassLoader classLoader = context.getClassLoader();
      Class FtFeatureClass = classLoader.loadClass("com.util.FtFeature");
      // The Class object is passed as the receiver. Method.invoke ignores the receiver for a
      // static method; for an instance method the call throws, and the catch yields false.
      Object FtFeatureObject = FtFeatureClass;
      Method isFeatureSupportedMethod = FtFeatureClass.getMethod("isFeatureSupport", int.class);
      Object isFeatureSupported = isFeatureSupportedMethod.invoke(FtFeatureObject, 0x00000020);
      // Unboxing throws if the result is null or not a Boolean; that is caught too, and the method
      // returns false.
      isFullScreenSupported = (boolean) isFeatureSupported;
      return isFullScreenSupported;
    } catch (ClassNotFoundException e) {
    } catch (NoSuchMethodException e) {
    } catch (Exception e) {
    } catch (Throwable e) {
    }
    return isFullScreenSupported;
  }

  // Same check as above for the android.util variant of FtFeature
  public static boolean isFtFeatureSupportedAndroid(Context context) {
    boolean isFullScreenSupported = false;

    try {
      ClassLoader classLoader = context.getClassLoader();
      Class FtFeatureClass = classLoader.loadClass("android.util.FtFeature");
      Object FtFeatureObject = FtFeatureClass;
      Method isFeatureSupportedMethod = FtFeatureClass.getMethod("isFeatureSupport", int.class);
      Object isFeatureSupported = isFeatureSupportedMethod.invoke(FtFeatureObject, 0x00000020);
      isFullScreenSupported = (boolean) isFeatureSupported;
      return isFullScreenSupported;
    } catch (ClassNotFoundException e) {
    } catch (NoSuchMethodException e) {
    } catch (Exception e) {
    } catch (Throwable e) {
    }
    return isFullScreenSupported;
  }

  private void bindClickListeners() {
    // Back, collect and submit clicks are throttled so only the first click in each one-second
    // window counts. The arrow buttons are not throttled, so quick taps can move several pages.
    RxView.clicks(toolbar.leftView)
      .throttleFirst(1, TimeUnit.SECONDS)
      .subscribe(o -> onBackPressed());
    RxView.clicks(toolbar.rightImage)
      .throttleFirst(1, TimeUnit.SECONDS)
      .subscribe(o -> {
        if (this.versionId != null) {
          // Collecting needs a versionId extra; without one the tap is ignored. The value must
          // parse as a long.
          viewModel.toggleCollect(Long.parseLong(this.versionId));
        }
      });
    RxView.clicks(ivLeft)
      .subscribe(o -> prevPage());

    RxView.clicks(ivRight)
      .subscribe(o -> nextPage());

    RxView.clicks(tvSubmit)
      .throttleFirst(1, TimeUnit.SECONDS)
      .subscribe(o -> {
        if (viewModel.getCurrentTitle() == null) {
          return;
        }
        ExPaperBean.TitleBean bean = viewModel.getCurrentTitle()
          .getValue();
        int doStatus = bean.getDoStatus();
        int analyzeState =  bean.getAnalyzeState();
        // Not yet answered: doStatus 0 or 2 without analyzeState 2 returns early, matching the
        // disabled button set by the current-title observer.
        if ((doStatus == 0 || doStatus == 2) && analyzeState != 2) {
          return;
        }
        // Answer already judged. On the last page (index titleCount - 1, e.g. 4 of 5) the whole
        // paper is submitted with doStatus 100 and no title list; on earlier pages the button only
        // advances.
        if (doStatus == 3 || doStatus == -101 ||  analyzeState == 2) {
          if (viewPager.getCurrentItem() == paper.getTitleCount() - 1) {
            ExSubmitTitlesBean submitTitlesBean = new ExSubmitTitlesBean();
            submitTitlesBean.setUserDoToken(paper.getUserDoToken());
            submitTitlesBean.setUseTime(paper.getUseTime());
            submitTitlesBean.setDoStatus(100);

            viewModel.submitTitles(submitTitlesBean);
          } else {
            nextPage();
          }
          return;
        }
        // Any other state, e.g. doStatus 1 with analyzeState 1, submits just the current title
        // with doStatus 2; the outcome arrives through submitResult.
        ExSubmitTitlesBean submitTitlesBean = new ExSubmitTitlesBean();
        submitTitlesBean.setUserDoToken(paper.getUserDoToken());
        submitTitlesBean.setUseTime(paper.getUseTime());
        submitTitlesBean.setDoStatus(2);

        ArrayList<ExSubmitTitlesBean.TitleBean> titleList = new ArrayList<>();

        ExSubmitTitlesBean.TitleBean bean1 = new ExSubmitTitlesBean.TitleBean();
        ExPaperBean.TitleBean bean2 = viewModel.getCurrentTitle().getValue();
        bean1.setTitleId(bean2.getId());
        // Only type models 6 and 7 send a right/wrong flag, and it is copied from the title's own
        // doStatus.
        if (bean2.getTypeModel() == 7 || bean2.getTypeModel() == 6) {
          bean1.setIsRight(bean2.getDoStatus());
        }
        bean1.setAnswers(bean2.getUserAnswers());
        titleList.add(bean1);

        submitTitlesBean.setTitles(titleList);

        viewModel.submitTitles(submitTitlesBean);
      });

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {
      }

      @Override
      public void onPageSelected(int i) {
        // Forwards to onPageSelected2, so swipes and arrow taps update the same arrows, progress
        // and current index.
        ExercisesActivity.this.onPageSelected2(i);
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });
  }

  private void refreshCurrentFragment() {
    // The adapter keys its fragments by position as a string, so a page never instantiated yields
    // null and nothing is refreshed.
    ExercisesFragment fragment = adapter.fragments.get(viewPager.getCurrentItem() + "");
    if (fragment != null) {
      // Re-running initData lets the fragment redraw with the title state changed by a submit
      // result.
      fragment.initData();
    }
  }

  @Override
  public void initData() {
    // Extras are read first because knowledgeId feeds loadPaper.
    readIntentExtras();
    viewModel.loadPaper(this, "KD", knowledgeId, "K", -1)
      .observe(this, paper -> {
        this.paper = paper;

        // A new adapter is built on every emission, so a reload replaces all pages.
        adapter = new ExercisesPagerAdapter(getSupportFragmentManager(), paper.getTitleCount());

        viewPager.setAdapter(adapter);
        progress.setCount(paper.getTitleCount());
        int lastAnsweredIndex = viewModel.lastAnsweredIndex();
        // Opens on the title from lastAnsweredIndex instead of the first one.
        viewPager.setCurrentItem(lastAnsweredIndex);
        viewModel.observeElapsedTime().observe(this, timeObserver);

        // Observers from an earlier emission are dropped first, so each title change updates the
        // button only once.
        viewModel.getCurrentTitle().removeObservers(this);
        viewModel.getCurrentTitle()
          .observe(this, bean -> {
            int doStatus = bean.getDoStatus();
            int analyzeState =  bean.getAnalyzeState();

            // Label rules: doStatus 0 or 2 disables the button unless analyzeState is 2. Otherwise
            // it is enabled and reads finish on the last page, next on earlier pages once the
            // answer is judged, and submit while it still needs checking.
            if (doStatus == 0 || doStatus == 2 ) {
              if (analyzeState != 2) {
                tvSubmit.setEnabled(false);
                tvSubmit.setText(R.string.ex_exercises_submit);
              } else {
                tvSubmit.setEnabled(true);

                // analyzeState is 2 on this path, so this condition always holds and the label is
                // finish or next.
                if (doStatus == 3 || doStatus == -101 || analyzeState == 2) {
                  if (viewPager.getCurrentItem() == this.paper.getTitleCount() - 1) {
                    tvSubmit.setText(R.string.ex_exercises_finish);
                  } else {
                    tvSubmit.setText(R.string.ex_exercises_next);
                  }
                } else {
                  tvSubmit.setText(R.string.ex_exercises_submit);
                }
              }
            } else {
              tvSubmit.setEnabled(true);
              if (doStatus == 3 || doStatus == -101 ||  analyzeState == 2) {
                if (viewPager.getCurrentItem() == this.paper.getTitleCount() - 1) {
                  tvSubmit.setText(R.string.ex_exercises_finish);
                } else {
                  tvSubmit.setText(R.string.ex_exercises_next);
                }
              } else {
                tvSubmit.setText(R.string.ex_exercises_submit);
              }
            }

            // isCollect 0 shows the not-collected icon; any other value shows the collected one.
            if (bean.getIsCollect() == 0) {
              toolbar.rightImage.setImageResource(R.mipmap.ex_exercises_not_collect);
            } else {
              toolbar.rightImage.setImageResource(R.mipmap.ex_exercises_collect);
            }
          });

        // Called directly because setCurrentItem fires onPageSelected only when the item changes.
        // Opening on index 0 would otherwise leave the arrows, progress and current index unset.
        onPageSelected2(viewPager.getCurrentItem());

        // Registered once, since a later paper emission would otherwise add a duplicate handler
        // for each submit result.
        if (!viewModel.submitResult.hasObservers()) {
          viewModel.submitResult
            .observe(this, submitResultBean -> {
              // Only the first returned title is read, matching the single-title submit, so the
              // result's title list must not be empty.
              ExPaperBean.TitleBean bean = submitResultBean.getTitles().get(0);
              ExPaperBean.TitleBean beanCurr = viewModel.getCurrentTitle().getValue();
              beanCurr.setDoStatus(bean.getDoStatus());

              // Example: doStatus 3, or type model 3, 6 or 7, sets analyzeState 2, which makes the
              // button read next or finish. Any other result sets 1, so the label then depends on
              // doStatus alone.
              if (bean.getDoStatus() == 3  || bean.getTypeModel() == 3 || bean.getTypeModel() == 6 || bean.getTypeModel() == 7) {
                beanCurr.setAnalyzeState(2);
              } else {
                beanCurr.setAnalyzeState(1);
              }
              // Republishing the bean re-runs the current-title observer, updating the button
              // label and the collect icon.
              viewModel.setCurrentTitle(beanCurr);
              refreshCurrentFragment();
            });
        }

        if (!emptyPaperBound) {
          emptyPaperBound = true;
          // When the view model signals an empty paper, opens the summary page with the session's
          // ids, token and title, then finishes this screen.
          addDisposable(viewModel.getEmptyPaperSubject()
            .compose(bindToLifecycle())
            .subscribe(emptyPaper -> {
              ARouter.getInstance()
                .build("/exercises/SummaryPageActivity")
                .withString("knowledgeId", String.valueOf(knowledgeId))
                .withString("userdotoken",this.paper.getUserDoToken())
                .withString("versionId",this.versionId)
                .withString("gradeId",gradeId)
                .withString("chapterId",chapterId)
                .withString("lessonId",lessonId)
                .withString("title",title)
                .navigation();
              finish();
            }));
        }
      });
  }

  @Override
  public void onRetry() {
    // Reloads with the same arguments as initData; the returned LiveData is not observed here.
    this.viewModel.loadPaper(this, "KD", knowledgeId, "K", -1);
  }

  private void readIntentExtras() {
    // Each string extra below stays null when absent.
    knowledgeId = getIntent().getIntExtra("KnowledgeId", 0);
    versionId= getIntent().getStringExtra("versionId");
    gradeId= getIntent().getStringExtra("gradeId");
    chapterId= getIntent().getStringExtra("chapterId");
    lessonId= getIntent().getStringExtra("lessonId");
    title= getIntent().getStringExtra("title");
  }

  public void onPageSelected2(int position) {
    ivLeft.setImageResource(R.mipmap.ex_exercises_left);
    ivRight.setImageResource(R.mipmap.ex_exercises_right);

    // Both arrows are reset first, and the else-if then greys out at most one edge: left on index
    // 0, right on the last index.
    if (position == 0) {
      ivLeft.setImageResource(R.mipmap.ex_exercises_left_disabled);
    } else if (position == paper.getTitleCount() - 1) {
      ivRight.setImageResource(R.mipmap.ex_exercises_right_disabled);
    }
    progress.setProgress(position);
    viewModel.setCurrentIndex(position);
  }

  public void nextPage() {
    if (paper == null) {
      return;
    }

    // Requests the next index while the current one is below titleCount; ViewPager clamps any
    // request past its last page.
    if (viewPager.getCurrentItem() < paper.getTitleCount()) {
      viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }
  }

  public void prevPage() {
    // No-op on the first page.
    if (viewPager.getCurrentItem() > 0) {
      viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }
  }

  @Override
  protected Boolean useStatusLayout() {
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Handles the back key on key-down and consumes it, so the exit confirmation is shown instead
    // of the default finish.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
      onBackPressed();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Builds a repository on the app-wide Retrofit and reports totalSeconds with type 2.
    // observeForever keeps the call observed after this activity is gone, and onSuccess does
    // nothing.
    ApiRepository apiRepository = new ApiRepository(
      com.lormevio.lib_core.AppInitializer.getInstance().getComponent().environment().fudaoRetrofit());
    apiRepository.recordExerciseTime(2, totalSeconds)
      .observeForever(new ResultObserver<BaseResponse<Object>>() {
        @Override
        public void onSuccess(BaseResponse<Object> response) {
        }
      });

  }
}
