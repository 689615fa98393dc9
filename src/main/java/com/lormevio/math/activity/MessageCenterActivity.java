/*
 * Lists messages page by page and lets the user open, mark read and clear them. initData loads the
 * first page and maps each outcome onto the status layout through the view model, while pull-up
 * loading calls refreshMessages to append later pages. Each boolean from the view model's refresh
 * subject enables or disables the toolbar's clear text. That text opens a confirm dialog whose
 * confirm button runs clearAllMessages, which reloads the first page on success. Tapping a row
 * fetches its detail by id, hands it to the view model and marks the row read in the adapter.
 */
package com.lormevio.math.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ToastUtils;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.n.schedulers.SchedulersTransformerProvider;
import com.lormevio.math.R;
import com.lormevio.math.adapter.MessageCenterAdapter;
import com.lormevio.math.bean.MessageDetail;
import com.lormevio.math.bean.MessageListItem;
import com.lormevio.math.viewmodel.MessageCenterViewModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.ui.adapter.RecyclerItemEvents;
import com.ui.define.CustomToolbar;
import com.ui.dialog.CustomDialog;
import com.ui.toast.ToastProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心页面
 */
@Route(path = "/math/MessageCenterActivity")
public class MessageCenterActivity extends BasicArchActivity<MessageCenterViewModel> {
  private SmartRefreshLayout refreshLayout;
  private RecyclerView      recyclerView;
  private MessageCenterAdapter adapter;
  private CustomToolbar        toolbar;
  /**
   * Built on the first clear click and reused for every later one.
   */
  private CustomDialog         confirmDialog;

  @Override protected void initViewModel() {
    viewModel =
        ViewModelProviders.of(MessageCenterActivity.this).get(MessageCenterViewModel.class);
    // The stream is tied to the activity lifecycle and delivered through the shared scheduler
    // transformer before it reaches the toolbar.
    viewModel.getRefreshSubject()
        .compose(bindToLifecycle())
        .compose(SchedulersTransformerProvider.create())
        .subscribe((@NonNull Boolean aBoolean) -> {
          toolbar.setRightTextEnable(aBoolean);
        });
    // Uses toolbar, so initView must already have bound it when this method runs.
    toolbar.setRightText("清空");
  }

  @Override protected Boolean useStatusLayout() {
    return true;
  }

  /**
   * Loads page one and replaces the adapter's data rather than appending, so each call from
   * onRetry or after clearing resets the list.
   */
  @Override protected void initData() {
    viewModel.loadFirstPage()
        .observe(this, new ResultObserver<MessageListItem>(MessageCenterActivity.this) {

          @Override public void onSuccess(@NonNull MessageListItem envelope) {
            List<MessageListItem.Item> list = envelope.getMessageList();
            // A null list and an empty list are handled alike, with the empty page shown and
            // setRefreshing given false; only a non-empty first page passes true.
            if (list == null || list.size() == 0) {
              viewModel.emitEmpty();
              viewModel.setRefreshing(false);
            } else {
              adapter.setData(list);
              viewModel.emitContent();
              viewModel.setRefreshing(true);
            }
          }

          @Override public void onLoading() {
            viewModel.emitProgress();
          }

          // A network failure toasts the reason and switches to the no-network state, while an API
          // error shows the empty state with no toast.
          @Override public void onNetError(String reason) {
            ToastProvider.getManager()
                .show(AppInitializer.getInstance().getApplication(), reason);
            viewModel.emitNoNetwork();
            viewModel.setRefreshing(false);
          }

          @Override public void onApiError(String reason) {
            viewModel.emitEmpty();
            viewModel.setRefreshing(false);
          }
        });
  }

  /**
   * Reruns the whole first-page load.
   */
  public @Override void onRetry() {
    initData();
  }

  @Override public void initView(View root) {
    toolbar = root.findViewById(R.id.cutomtoolbar);
    refreshLayout = root.findViewById(R.id.refreshLayout);
    refreshLayout.setEnableRefresh(false);//---禁掉下拉刷新
    refreshLayout.setEnableLoadMore(true);//---启用上拉加载更多的功能
    recyclerView = root.findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    // Every pull-up triggers refreshMessages, which ends the load-more state on each of its
    // outcomes.
    refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshlayout -> {
      refreshMessages();
    });
    toolbar.setLeftImageListener(new ToolbarBackListener(this));
    toolbar.setRightTextListener(new ToolbarClearListener(this));
    // The adapter starts empty; rows arrive later through setData and appendData.
    ArrayList<MessageListItem.Item> msgList = new ArrayList<MessageListItem.Item>();
    adapter = new MessageCenterAdapter(this, msgList);
    adapter.setOnItemEventListener(new RecyclerItemEvents.OnItemEventListener() {
      @Override public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // The adapter maps the position to an id, and loadMessageDetail checks that id before any
        // request.
        loadMessageDetail(adapter.getIdAt(position));
      }

      @Override
      public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
      }

      @Override public void onItemChildClick(View view, int groupPosition, int childPosition) {
      }
    });

    recyclerView.setAdapter(adapter);
  }

  /**
   * Requests the next page; viewModel.advancePage runs only after a non-empty page is appended, so
   * an empty, failed or errored load does not call it.
   */
  public void refreshMessages() {
    viewModel.loadNextPage().observe(this, new ResultObserver<MessageListItem>() {

      public void onSuccess(@NonNull MessageListItem envelope) {
        List<MessageListItem.Item> list = envelope.getMessageList();
        // A null or empty page ends paging with the no-more-data footer, which stops further
        // pull-up loads.
        if (list == null || list.size() == 0) {
          refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
          adapter.appendData(list);
          viewModel.advancePage();
          refreshLayout.finishLoadMore();
        }
      }

      public void onNetError(String reason) {

        // A network failure only closes the footer, so the user can pull up to try again.
        refreshLayout.finishLoadMore();
      }

      public void onApiError(String reason) {

        // An API error is treated like the end of the list.
        refreshLayout.finishLoadMoreWithNoMoreData();
      }
    });
  }

  /**
   * Called by ToolbarBackListener; closes the page.
   */
  final void onBackClicked(View v) {
    finish();
  }

  /**
   * Called by ToolbarClearListener; shows a non-cancelable confirm dialog before clearAllMessages
   * can run.
   */
  final void wrapWithStatusLayout(View v) {
    if (confirmDialog == null) {
      confirmDialog = new CustomDialog.Builder(this).setCancelable(false)
          .setCustomLayout(R.layout.normal_confirm_dialog)
          .setAnimationsEnabled(true)
          .setFullWidth()
          .setText(R.id.tv_title, this.getString(R.string.dialog_clear_message_title))
          .addResourceId(R.id.tv_left_cancel)
          .addResourceId(R.id.tv_right_confirm)
          .setListener((view, position) -> {
            // The dialog closes for every button, and only position 1 goes on to clear the
            // messages.
            confirmDialog.dismiss();
            switch (position) {
              case 1:
                clearAllMessages();
                break;
              default:
                break;
            }
          })
          .create();
    }
    confirmDialog.show();
  }

  private void clearAllMessages() {
    // On success the result is cast to String but otherwise unused, and initData then reloads page
    // one, which shows the empty state if no messages come back.
    viewModel.loadMessageTypes().observe(this, new ResultObserver() {

      @Override
      public void onSuccess(@NonNull Object envelope) {
        String code = (String) envelope;
        onClearSuccess(code);
      }

      public void onClearSuccess(String s) {
        initData();
      }

      @Override
      public void onNetError(@NonNull String reason) {
        // A network failure only shows a toast, and the list stays as it was.
        ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), reason);
      }
    });
  }

  @Override
  public int getLayoutId2(Bundle savedInstanceState) {
    return R.layout.activity_message_center;
  }

  @Override
  protected int getEmptyLayoutId() {
    return R.layout.msg_empty_page;
  }

  /**
   * 查询消息详情
   */
  private void loadMessageDetail(int id) {
    // Ids of zero or below are rejected locally with a toast, and no request is made.
    if (id <= 0) {
      ToastUtils.showShort("服务器异常");
      return;
    }

    viewModel.loadMessageList(id).observe(this, new ResultObserver<MessageDetail>() {

      public void onSuccess(@NonNull MessageDetail envelope) {
        // The detail goes to the view model first, then the row is marked read by the id in the
        // returned detail rather than the tapped position.
        viewModel.handleMessageClick(envelope.getMsgDetail());
        adapter.markRead(envelope.getMsgDetail().getId());
      }

      public void onNetError(@NonNull String reason) {
        ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),reason);
      }
    });
  }
}
