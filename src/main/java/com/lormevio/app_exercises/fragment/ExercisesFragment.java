/*
 * Shows one question of an exercise paper, picked by the position argument from the title list
 * held in the activity-scoped ExercisesViewModel. initData binds the type label, the stem, the
 * answer area and the analysis area. Answer callbacks write the user's answers and a do-status
 * into the shared TitleBean and publish it with setCurrentTitle, while the analysis area's
 * callbacks reset the question, re-render it or submit its result. Fragments for different
 * positions share one view model, so each change made here is visible to the host and to the other
 * pages.
 */
package com.lormevio.app_exercises.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.bean.ExPaperBean;
import com.lormevio.app_exercises.bean.ExSubmitTitlesBean;
import com.lormevio.app_exercises.view.ExAnalyzeView;
import com.lormevio.app_exercises.view.MakeProblemView;
import com.lormevio.app_exercises.view.stem.ExTitleStemView;
import com.lormevio.app_exercises.view.stem.MyScrollView;
import com.lormevio.app_exercises.viewmodel.ExercisesViewModel;
import com.lormevio.lib_core.basic.BasicArchFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ExercisesFragment extends BasicArchFragment<ExercisesViewModel> {
    private ExTitleStemView stemView;
    private MakeProblemView problemView;
    private ExAnalyzeView analyzeView;
    private TextView typeText;
    private MyScrollView scrollView;
    /**
     * The bean taken from the shared list and changed in place, so each edit also shows up in the
     * view model's list.
     */
    private ExPaperBean.TitleBean currentTitle;

    /**
     * The position is stored in the arguments, so it is still there when the system re-creates the
     * fragment.
     */
    public static ExercisesFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        ExercisesFragment fragment = new ExercisesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(getActivity()).get(ExercisesViewModel.class);
    }

    @Override
    public int getLayoutId3() {
        return R.layout.ex_fragment_exercises;
    }

    @Override
    protected void initView(View view) {
        stemView = (ExTitleStemView) view.findViewById(R.id.ex_title_tsv_stem);
        scrollView = (MyScrollView) view.findViewById(R.id.ex_title_sv);
        typeText = (TextView) view.findViewById(R.id.ex_title_tv_type);
        problemView = (MakeProblemView) view.findViewById(R.id.ex_title_make_problem);
        analyzeView = (ExAnalyzeView) view.findViewById(R.id.ex_title_analyze);
    }

    @Override
    public void initData() {
        // 取出参数列表和确定当前的题目
        Bundle params = getArguments();
        int position = params.getInt("position");
        // A null list finishes the host activity and binds nothing.
        List<ExPaperBean.TitleBean> titleBeanList = (List<ExPaperBean.TitleBean>) viewModel.getTitles().getValue();
        if(titleBeanList == null) {
            getActivity().finish();
        }else {
            // get throws if the position is out of range for the list.
            currentTitle = titleBeanList.get(position);
            // 显示题型
            if(TextUtils.isEmpty(currentTitle.getParentDes())) {
                // Questions without a parent description show their own type name; otherwise the
                // parent's type name is shown.
                typeText.setText(currentTitle.getTypeCodeName());
            }else {
                typeText.setText(currentTitle.getParentTypeCodeName());
            }
            stemView.bindTitle(currentTitle, true);
            stemView.setParentView(scrollView);
            // 展示题的做题选项区域
            bindProblemView();
            // 展示题的做题解析区域
            bindAnalyzeView();
        }
    }

    private void bindProblemView() {
        problemView.setModuleType(0);
        problemView.setTitleBean(currentTitle);
        problemView.setChoiceListener2(new MakeProblemView.ChoiceListener() {
            @Override
            public void onSubmit(HashSet<String> answers) {
                List<String> arrayList = new ArrayList<>(answers);
                // The answer set is copied into a list, so the order follows the HashSet's
                // iteration.
                currentTitle.setUserAnswers(arrayList);

                // 设置该题做的状态
                if(arrayList != null && arrayList.size() > 0) {
                    // Non-empty answers set -100 and none set 0; onSelect below applies the same
                    // rule.
                    currentTitle.setDoStatus(-100);
                }else {
                    currentTitle.setDoStatus(0);
                }
                viewModel.setCurrentTitle(currentTitle);
            }

            @Override
            public void onSelect(HashSet<String> answers) {
                List<String> arrayList = new ArrayList<>(answers);
                currentTitle.setUserAnswers(arrayList);

                // 设置该题做的状态
                if(arrayList != null && arrayList.size() > 0) {
                    currentTitle.setDoStatus(-100);
                }else {
                    currentTitle.setDoStatus(0);
                }
                viewModel.setCurrentTitle(currentTitle);
            }

            @Override
            public void onReset() {
                // A reset sets do-status -101 and analyze state 2, then rebinds the analysis area
                // so it shows the new state.
                currentTitle.setDoStatus(-101);
                currentTitle.setAnalyzeState(2);
                viewModel.setCurrentTitle(currentTitle);
                bindAnalyzeView();
            }
        });
    }

    private void bindAnalyzeView() {
        analyzeView.showTitle(currentTitle);
        analyzeView.setAnalyzeFloatingListener(new ExAnalyzeView.AnalyzeFloatingListener() {
            @Override
            public void onShowAnalyze() {
                // Only typeModel 1 with the -100 status set by onSubmit or onSelect has its
                // answers cleared before the redraw.
                if(currentTitle.getTypeModel() == 1 && currentTitle.getDoStatus() == -100) {
                    // 清空做的位置
                    currentTitle.resetUserAnswers();
                    currentTitle.setDoStatus(0);
                }
                // 重新初始化界面
                initData();
                // initData has already rebuilt every view from the same bean before it is
                // published.
                viewModel.setCurrentTitle(currentTitle);
            }

            @Override
            public void onRefresh() {
                // 清空做的位置
                currentTitle.resetUserAnswers();
                // Clears the stored answers and the practice selection, then resets and rebinds
                // the answer area to match.
                currentTitle.setDoStatus(0);
                currentTitle.resetPracticeSelected();
                problemView.resetSelection();
                problemView.setTitleBean(currentTitle);
                viewModel.setCurrentTitle(currentTitle);
            }

            @Override
            public void onDoStatusChanged(ExPaperBean.TitleBean title) {
                // 获取试卷信息设置userToken和useTime
                ExPaperBean paper = viewModel.getPaper().getValue();
                ExSubmitTitlesBean submitBean = new ExSubmitTitlesBean();
                submitBean.setUserDoToken(paper.getUserDoToken());
                submitBean.setUseTime(paper.getUseTime());
                submitBean.setDoStatus(2);

                // 设置答案
                ArrayList<ExSubmitTitlesBean.TitleBean> titles = new ArrayList<>();
                ExSubmitTitlesBean.TitleBean tb = new ExSubmitTitlesBean.TitleBean();
                tb.setTitleId(title.getId());
                // The title's current do-status is sent as its isRight value.
                tb.setIsRight(title.getDoStatus());
                tb.setAnswers(title.getUserAnswers());
                titles.add(tb);
                submitBean.setTitles(titles);
                // 提交做题结果
                viewModel.submitTitles(submitBean);
            }
        });
    }
}
