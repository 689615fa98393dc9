/*
 * Shows the grades of the currently selected version as a two-column single-choice grid, driven by
 * gradeData on the activity-wide GuideDataViewModel that ClassFragment fills. Each emission swaps
 * in the new list, clears all flags, preselects the first grade and stores it in viewModel.grade,
 * then rebuilds the adapter. A tap moves the selection and updates viewModel.grade. initView sets
 * up the grid layout and spacing once, and initData only attaches a fresh adapter.
 */
package com.lormevio.app_login.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.app_login.R;
import com.lormevio.app_login.decoration.GridSpacingItemDecoration;
import com.lormevio.app_login.viewmodel.GuideDataViewModel;
import com.lormevio.lib_core.bean.UserGuideTree;
import com.lormevio.lib_core.basic.BasicArchFragment;
import com.ui.adapter.BaseRecyclerAdapter;
import com.ui.adapter.CommonAdapter;
import com.ui.adapter.ViewHolder;

import java.util.ArrayList;

/**
 * 选择年级
 */
public class GradeFragment extends BasicArchFragment<GuideDataViewModel> {

  private RecyclerView recyclerView;
  private CommonAdapter<UserGuideTree.GuideGrade> adapter;
  private ArrayList<UserGuideTree.GuideGrade> grades = new ArrayList<>();

  @Override
  protected void initViewModel() {
    // Activity scope gives the same instance that ClassFragment writes to.
    viewModel = ViewModelProviders.of(getActivity()).get(GuideDataViewModel.class);
    // Observed with the activity as lifecycle owner rather than this fragment.
    viewModel.gradeData.observe(getActivity(), new Observer<ArrayList<UserGuideTree.GuideGrade>>() {
      @Override
      public void onChanged(@Nullable ArrayList<UserGuideTree.GuideGrade> grade) {
        try {
          // A null list shows an empty grid and clears the chosen grade.
          if (grade == null) {
            grades = new ArrayList<>();
            viewModel.grade = null;
            initData();
          } else {
            grades = grade;
            // These grade objects are the version's own gradeList and keep their flags between
            // visits, so all are cleared first; going back to a version always shows its first
            // grade chosen.
            for (int i = 0; i < grades.size(); i++) {
              grades.get(i).isSelected = false;
            }
            // The first grade is preselected and stored as viewModel.grade. An empty list clears
            // viewModel.grade.
            if (grades.size() > 0) {
              viewModel.grade = grades.get(0);
              grades.get(0).isSelected = true;
            } else {
              viewModel.grade = null;
            }
            initData();
          }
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
  public void initData() {
    // Runs on every emission and needs recyclerView from initView.
    adapter = new CommonAdapter<UserGuideTree.GuideGrade>(getContext(), R.layout.lg_item_grade_layout, grades) {
      @Override
      protected void convert(ViewHolder holder, UserGuideTree.GuideGrade item, int position) {
        TextView textView = holder.getView(R.id.tv_text);
        ImageView iv_choose = holder.getView(R.id.iv_choose);
        FrameLayout fl_content = holder.getView(R.id.fl_content);
        textView.setText(getData().get(position).gradeName);
        holder.itemView.setTag(position);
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
        // Only the tapped grade stays flagged, and viewModel.grade follows it.
        for (int i = 0; i < grades.size(); i++) {
          grades.get(i).isSelected = false;
        }
        grades.get(position).isSelected = true;
        viewModel.grade = grades.get(position);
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
    // No layout manager is set here because initView already set the two-column GridLayoutManager.
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void initView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.rc_plat_info);
    // Two columns, padding_6 between them and no outer edges: with 12 px spacing, column 0 gets
    // right 6, column 1 gets left 6, and every row after the first gets 12 on top. The span count
    // must match the GridLayoutManager's 2, or the column maths goes wrong.
    recyclerView.addItemDecoration(new GridSpacingItemDecoration(2,getResources().getDimensionPixelOffset(R.dimen.padding_6),false));
    GridLayoutManager manager = new GridLayoutManager(getContext(),2);
    recyclerView.setLayoutManager(manager);
  }
}
