/*
 * Shows a paged, scroll-to-load list of exercise titles for one type, exercise id and point, fed
 * by FaultRecordViewModel and displayed through FaultRecordAdapter. initView reads the arguments
 * stored by newInstance and wires the adapter and scroll listener, and initData then asks for the
 * current page. dataObserver appends each non-empty page, advances page and reports totals to an
 * optional OnCountListener. Stopping at the bottom of the list shows a loading footer, and one
 * second later a Timer task requests the next page on the UI thread. Deleting an item calls one of
 * two view-model requests chosen by type, then keeps titleCount and loadedCount in step.
 */
package com.lormevio.app_exercises.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evdanix.video.utils.NetworkUtils;
import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.adapter.FaultRecordAdapter;
import com.lormevio.app_exercises.bean.ExPaperBean;
import com.lormevio.app_exercises.viewmodel.CollectViewModel;
import com.lormevio.app_exercises.viewmodel.FaultRecordViewModel;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicArchFragment;
import com.lormevio.lib_core.resource.ResultObserver;
import com.ui.toast.ToastProvider;

import java.util.Timer;
import java.util.TimerTask;

public class FaultRecordDateFragment extends BasicArchFragment<FaultRecordViewModel> {

  private ListView listView = null;
  private FaultRecordAdapter adapter = null;
  private View endFooter;
  private View loadingFooter;
  /**
   * Passed to the FaultRecordAdapter constructor in initView.
   */
  private int moduleType = 0;

  /**
   * Next page to request: starts at 1, goes up by one after each non-empty page, and is reset to 1
   * when every loaded item has been deleted.
   */
  private int page = 1;

  private OnCountListener countListener = null;
  private ImageView loadingImage = null;
  private AnimationDrawable loadingAnimation = null;

  /**
   * Set when a page arrives with a zero total or no titles, after which reaching the bottom no
   * longer starts a load; nothing in this class clears it again.
   */
  private boolean noMoreData = false;
  /**
   * Cleared when a scroll-triggered load starts and set again when a page arrives, so only one
   * delayed load is pending at a time.
   */
  private boolean canLoadMore = true;

  private Timer reloadTimer = null;
  private ReloadTask reloadTask = null;

  private CollectViewModel collectViewModel;

  public static String getTitle() {
    return "习题";
  }

  private String type;
  private long exerciseId;
  private String point;

  /**
   * initView reads these back under the same keys; note that exerciseId is stored under "id".
   */
  public static FaultRecordDateFragment newInstance(String type, long exerciseId, String point, int moduleType) {
    FaultRecordDateFragment faultRecordDateFragment = new FaultRecordDateFragment();
    Bundle bundle = new Bundle();
    bundle.putString("type", type);
    bundle.putLong("id", exerciseId);
    bundle.putString("point", point);
    bundle.putInt("moduleType", moduleType);
    faultRecordDateFragment.setArguments(bundle);
    return faultRecordDateFragment;
  }

  @Override
  protected Boolean useStatusLayout() {
    return true;
  }

  @Override
  protected void initData() {
    loadRecords(true);
  }

  @Override
  protected void initViewModel() {
    // Both view models are scoped to the host activity, so other components of the same activity
    // get these same instances.
    viewModel = ViewModelProviders.of(getActivity()).get(FaultRecordViewModel.class);
    collectViewModel = ViewModelProviders.of(getActivity()).get(CollectViewModel.class);
    if (null != statusLayout) {
      statusLayout.setOffset(0f);
    }
    // Each emission of the refresh stream resets the answers held by the adapter; the subscription
    // goes through bindToLifecycle() and addDisposable.
    addDisposable(collectViewModel.getRefresh().compose(bindToLifecycle()).subscribe(o ->{
      refreshAdapter();
    }));
  }

  /**
   * true requests the value held in page, false always requests page 1; both results go to
   * dataObserver. Nothing happens until initViewModel has assigned viewModel.
   */
  public void loadRecords(boolean loadMore) {
    if (viewModel != null) {
      if (loadMore) {
        ((FaultRecordViewModel) viewModel).loadPaper(getActivity(), type, exerciseId, point, page).observe(this, dataObserver);
      } else {
        ((FaultRecordViewModel) viewModel).loadPaper(getActivity(), type, exerciseId, point, 1).observe(this, dataObserver);
      }
    }
  }

  /**
   * 分页数据观察者
   */
  private Observer<ExPaperBean> dataObserver = new Observer<ExPaperBean>() {
    @Override
    public void onChanged(ExPaperBean exPaperBean) {
      // A null reply before any page has loaded only reports a count of 0 to the listener and
      // leaves the footers alone.
      if (null == exPaperBean && firstPage) {
        //第一页返回null，通知数量为0
        if (null != countListener) {
          countListener.onCountChanged(0);
        }
      } else if (null == exPaperBean) {
        //返回null，结束加载更多，显示无更多数据
        hideLoadingFooter();
        showEndFooter();

      } else if ((0 == exPaperBean.getTitleCount()) && firstPage) {
        ((FaultRecordViewModel) viewModel).emitEmpty();

      } else {
        //“加载更多”结束后，正常显示
        cancelReload();
        canLoadMore = true;

        // Once the end has been reached, this removal is skipped and the end-footer branch below
        // handles the footers.
        if (!noMoreData) {
          hideLoadingFooter();
        }

        //返回0或titles为空，不再加载更多
        if ((0 == exPaperBean.getTitleCount()) || (0 == exPaperBean.getTitles().size())) {
          // A zero total or an empty title list marks the end: the end footer is shown and page is
          // not advanced.
          noMoreData = true;
          showEndFooter();
        } else {
          // loadedCount grows by the size of the view model's titles LiveData, which is the same
          // list handed to the adapter. Example: two pages of 20 titles leave loadedCount at 40
          // and page at 3.
          loadedCount += ((FaultRecordViewModel) viewModel).getTitles().getValue().size();
          adapter.addTitles(((FaultRecordViewModel) viewModel).getTitles().getValue());
          page++;
          // Overwritten with the reported total on each page, while deletions lower it locally
          // between pages.
          titleCount = exPaperBean.getTitleCount();

          if (null != countListener) {
            countListener.onCountChanged(exPaperBean.getTitleCount());
          }

          // Cleared only after a non-empty page, so null or zero-total replies before that still
          // take the first-page branches.
          firstPage = false;

          // For type "SW" the statistics request follows the first non-empty page.
          if (type.equals("SW")) {
            ensureStatistics();
          }
        }
      }
    }
  };

  /**
   * 仅执行一次统计请求
   */
  private void ensureStatistics() {
    // needStatistics is cleared after the first call, so the request runs at most once per
    // fragment instance.
    if (needStatistics) {
      observeStatistics();
      needStatistics = false;
    }
  }

  /**
   * Requests content for exerciseId narrowed to int with "R", observed for this fragment's
   * lifecycle; a success value is cast to String and passed to showResult.
   */
  private void observeStatistics() {
    ((FaultRecordViewModel) viewModel).fetchContent((int) exerciseId, "R")
        .observe(this, new ResultObserver() {
              @Override
              public void onSuccess(Object o) {
                showResult((String) o);
              }

              public void showResult(String result) {
              }

              @Override
              public void onNetError(String msg) {
                super.onNetError(msg);
              }

              @Override
              public void onApiError(String msg) {
                super.onApiError(msg);
              }

              @Override
              public void onLoading() {
                super.onLoading();
              }
            }
        );
  }

  @Override
  public void onRetry() {
    // Retry reloads the page currently held in page.
    loadRecords(true);
  }

  @Override
  public int getLayoutId3() {
    // Both footers are inflated here, before initView, so they exist before any footer method
    // runs. The loading image's drawable must be an AnimationDrawable, or this cast throws.
    endFooter = LayoutInflater.from(getActivity()).inflate(R.layout.ex_fault_record_date_list_footview, null);
    loadingFooter = LayoutInflater.from(getActivity()).inflate(R.layout.ex_fault_record_date_list_footview_aim, null);
    loadingImage = loadingFooter.findViewById(R.id.ex_footer_image);
    loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
    return R.layout.ex_fragment_fault_record_date;
  }

  @Override
  protected void initView(View v) {
    // Requires arguments set through newInstance; getArguments() would otherwise be null.
    Bundle bundle = getArguments();
    type = bundle.getString("type");
    exerciseId = bundle.getLong("id");
    point = bundle.getString("point");
    moduleType = bundle.getInt("moduleType");
    listView = v.findViewById(R.id.ex_fault_record_date_list);
    adapter = new FaultRecordAdapter(getActivity(), moduleType);
    // For type "SC" the delete goes through fetchProgress with "NO" and exerciseId, and for other
    // types through fetchStatus. In both, a reply of 1 confirms the removal, while any other reply
    // or error restores the row through onDeleteConfirmed(false). The activity is the lifecycle
    // owner here.
    adapter.setOnItemActionListener((view, problemlsId, position) -> {
      if (type.equals("SC")) {
        ((FaultRecordViewModel) viewModel).fetchProgress(problemlsId, "NO", exerciseId)
            .observe(getActivity(), new ResultObserver<Integer>() {
              @Override
              public void onSuccess(Integer o) {
                if (1 == o) {
                  adapter.onDeleteConfirmed(view, position, true);
                  titleCount--;
                  loadedCount--;
                  // Deleting the last remaining title empties the list.
                  if (0 == titleCount) {
                    onListEmpty();
                  }
                  // Example: titleCount 30 and loadedCount 1; deleting that item gives 29 and 0,
                  // so page is reset to 1 and the first page is requested again.
                  if ((0 == loadedCount) && (0 < titleCount)) {
                    //当前加载的已全部删除，且仍有未删除题目，则重新加载第一页
                    page = 1;
                    loadRecords(false);
                  }

                  ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),
                      getString(R.string.ex_activity_exercise_delete_success));
                } else {
                  adapter.onDeleteConfirmed(view, position, false);
                  ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),
                      getString(R.string.ex_activity_exercise_delete_failed));
                }
              }

              @Override
              public void onNetError(String msg) {
                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), msg);
                // On a network error the message is shown and the row is kept.
                adapter.onDeleteConfirmed(view, position, false);
              }

              @Override
              public void onApiError(String msg) {
                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), msg);
                adapter.onDeleteConfirmed(view, position, false);
              }

              @Override
              public void onLoading() {
              }
            });
      } else {
        ((FaultRecordViewModel) viewModel).fetchStatus(type, problemlsId)
            .observe(getActivity(), new ResultObserver<Integer>() {
              @Override
              public void onSuccess(Integer o) {
                // Same bookkeeping as the "SC" branch, except that onItemDeleted is reported to
                // the listener before the row is removed.
                if (1 == o) {
                  if (null != countListener) {
                    countListener.onItemDeleted();
                  }

                  adapter.onDeleteConfirmed(view, position, true);
                  titleCount--;
                  loadedCount--;
                  if (0 == titleCount) {
                    onListEmpty();
                  }
                  if ((0 == loadedCount) && (0 < titleCount)) {
                    //当前加载的已全部删除，且仍有未删除题目，则重新加载第一页
                    page = 1;
                    loadRecords(false);
                  }

                  ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),
                      getString(R.string.ex_activity_exercise_delete_success));
                } else {
                  adapter.onDeleteConfirmed(view, position, false);
                  ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),
                      getString(R.string.ex_activity_exercise_delete_failed));
                }
              }

              @Override
              public void onNetError(String msg) {
                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), msg);
                // Errors show the message and keep the row, as in the "SC" branch.
                adapter.onDeleteConfirmed(view, position, false);
              }

              @Override
              public void onApiError(String msg) {
                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), msg);
                adapter.onDeleteConfirmed(view, position, false);
              }

              @Override
              public void onLoading() {
              }
            });
      }
    });
    listView.setAdapter(adapter);

    listView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
          case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

            break;
          case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 空闲状态
            // Loading starts only when the list is idle at the very bottom, the end has not been
            // reached and no load is pending.
            if (isScrolledToBottom(view) && !noMoreData && canLoadMore) {
              // With no network a toast is shown and the break leaves the switch, so canLoadMore
              // stays set and the next idle stop at the bottom tries again. reportScanLength is
              // also skipped in this case.
              if (!NetworkUtils.isAvailable(getActivity())) {
                //当前没有网络，提示用户无法加载更多
                ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),
                    "当前没有网络连接，请检查网络");
                break;
              }
              showLoadingFooter();
              // Blocks further loads until dataObserver receives the next page.
              canLoadMore = false;
              scheduleReload();
            }
            // Runs on every idle stop, at the bottom or not, with the current titleCount.
            adapter.reportScanLength(titleCount);
            break;
          case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 滚动状态
            break;
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      }
    });
  }

  /**
   * 判断ListView是否滑动到底部
   */
  public boolean isScrolledToBottom(AbsListView listView) {
    boolean sign = false;
    // Requires the last visible position to be the final index, counting any footer views, and
    // that child's bottom to lie within the list's height. Example: count 21, last visible 20 and
    // first visible 15 check child 5.
    if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
      final View touchView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
      if (listView.getHeight() >= touchView.getBottom()) {
        sign = true;
      }
    }
    return sign;
  }

  private void showLoadingFooter() {
    listView.addFooterView(loadingFooter);
    loadingAnimation.start();
  }

  /**
   * 已经加载到数据末尾，显示末尾页脚
   */
  private void showEndFooter() {
    // Removing before adding stops repeated end-of-data replies from stacking duplicate footers.
    listView.removeFooterView(endFooter);
    listView.addFooterView(endFooter);
  }

  private void hideLoadingFooter() {
    loadingAnimation.stop();
    listView.removeFooterView(loadingFooter);
  }

  /**
   * 延迟1秒加载下一页
   */
  private void scheduleReload() {
    // The timer is kept and reused. A fresh task is built after cancelReload has nulled the old
    // one, because a TimerTask can be scheduled only once.
    if (reloadTimer == null) {
      reloadTimer = new Timer();
    }
    if (reloadTask == null) {
      reloadTask = new ReloadTask();
    }
    reloadTimer.schedule(reloadTask, 1000);
  }

  /**
   * 加载结束后取消延迟任务
   */
  private void cancelReload() {
    if (null != reloadTask) {
      reloadTask.cancel();
      reloadTask = null;
    }
  }

  @Override
  public void onDestroy() {
    // Cancels the pending task and the timer thread so that no delayed load fires after
    // destruction.
    cancelReload();
    if (null != reloadTimer) {
      reloadTimer.cancel();
      reloadTimer = null;
    }
    super.onDestroy();
  }

  /**
   * Runs on the Timer thread and posts the load to the UI thread; it does nothing once the
   * fragment has no activity.
   */
  private class ReloadTask extends TimerTask {

    @Override
    public void run() {
      if (null != getActivity()) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadRecords(true);
          }
        });
      }
    }
  }

  /**
   * 当前是否是第一页
   */
  private boolean firstPage = true;

  /**
   * 是否还需要执行一次统计请求
   */
  private boolean needStatistics = true;

  /**
   * 题目总数 / 已加载题目数（删除后各减1）
   */
  private int titleCount = 0;
  private int loadedCount = 0;

  /**
   * 题目全部删除后移除末尾页脚并通知ViewModel
   */
  public void onListEmpty() {
    // The end footer is removed before the view model is told the list is empty.
    listView.removeFooterView(endFooter);

    viewModel.emitEmpty();
  }

  /**
   * 收藏状态变化时重置列表答案
   */
  public void refreshAdapter(){
    adapter.resetAllAnswers();
  }

  /**
   * Optional; every call on the listener is null-checked.
   */
  public void setCountListener(OnCountListener countListener) {
    this.countListener = countListener;
  }

  /**
   * Receives per-item deletions for types other than "SC", and the total after each page (0 when
   * the first reply is null).
   */
  public interface OnCountListener {
    void onItemDeleted();
    void onCountChanged(int count);
  }
}
