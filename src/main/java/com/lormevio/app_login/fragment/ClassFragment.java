/*
 * Shows the textbook versions from the activity-wide GuideDataViewModel as a single-choice list.
 * Each guideData emission replaces the list, preselects its first entry and rebuilds the adapter.
 * A tap moves the selection and publishes the chosen version to versionData and its grades to
 * gradeData, which GradeFragment observes. The selection lives in each item's isSelected flag,
 * which convert reads when binding rows.
 */
package com.lormevio.app_login.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.app_login.R;
import com.lormevio.app_login.viewmodel.GuideDataViewModel;
import com.lormevio.lib_core.bean.UserGuideTree;
import com.lormevio.lib_core.basic.BasicArchFragment;
import com.ui.adapter.BaseRecyclerAdapter;
import com.ui.adapter.CommonAdapter;
import com.ui.adapter.ViewHolder;

import java.util.ArrayList;

/**
 * 选择版本
 */
public class ClassFragment extends BasicArchFragment<GuideDataViewModel> {

  private RecyclerView recyclerView;
  private CommonAdapter<UserGuideTree.GuideVersion> adapter;
  private ArrayList<UserGuideTree.GuideVersion> classItems = new ArrayList<>();

  @Override
  protected void initViewModel() {
    // Scoped to the activity, so this fragment and GradeFragment share one view model and its
    // LiveData.
    viewModel = ViewModelProviders.of(getActivity()).get(GuideDataViewModel.class);
    viewModel.guideData.observe(getActivity(), new Observer<UserGuideTree>() {
      @Override
      public void onChanged(@Nullable UserGuideTree data) {
        try {
          // With a null tree the size check below throws, and the catch only prints the trace, so
          // initData is skipped.
          classItems = data.userGuideDataTree;
          // The first version is preselected, and its grade list is published to gradeData,
          // which GradeFragment observes to fill its grid.
          if (classItems.size() > 0) {
            classItems.get(0).isSelected = true;
            viewModel.versionData.setValue(classItems.get(0));
            viewModel.gradeData.setValue(classItems.get(0).gradeList);
          }
          // Builds a fresh adapter over the just-replaced classItems so the new list is shown;
          // recyclerView must already be set by initView.
          initData();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public int getLayoutId3() {
    return R.layout.lg_fragment_class_choose;
  }

  @Override
  protected void initData() {
    adapter = new CommonAdapter<UserGuideTree.GuideVersion>(getContext(), R.layout.lg_item_class_layout, classItems) {
      @Override
      protected void convert(ViewHolder holder, UserGuideTree.GuideVersion item, int position) {
        TextView textView = holder.getView(R.id.tv_text);
        ImageView iv_choose = holder.getView(R.id.iv_choose);
        FrameLayout fl_content = holder.getView(R.id.fl_content);
        textView.setText(getData().get(position).versionName);
        holder.itemView.setTag(position);
        // isSelected picks the checked look: a visible tick, theme-coloured text and the selected
        // background.
        if (getData().get(position).isSelected) {
          iv_choose.setVisibility(View.VISIBLE);
          textView.setTextColor(getResources().getColor(R.color.main_theme_color));
          fl_content.setBackgroundResource(R.drawable.lg_item_background);
        } else {
          iv_choose.setVisibility(View.GONE);
          textView.setTextColor(getResources().getColor(R.color.color_111111));
          holder.itemView.setBackgroundResource(R.drawable.lg_item_background_no_choose);
        }
      }
    };
    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Every flag is cleared first so only the tapped version ends up selected.
        for (int i = 0; i < classItems.size(); i++) {
          classItems.get(i).isSelected = false;
        }
        viewModel.versionData.setValue(classItems.get(position));
        // Publishing gradeData makes GradeFragment reset its grades and preselect the first one.
        viewModel.gradeData.setValue(classItems.get(position).gradeList);
        classItems.get(position).isSelected = true;
        // A full rebind is used because both the old and the new selected rows must change their
        // look.
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onItemEvent(View view, int position, int value) {

      }

      @Override
      public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
      }
    });
    // A plain vertical list; the two-column grid and its spacing belong to GradeFragment.
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void initView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.rc_plat_info);
  }
}
