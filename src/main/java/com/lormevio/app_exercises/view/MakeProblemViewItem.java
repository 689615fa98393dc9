/*
 * Compound row for one answer option that inflates its layout into itself and has two
 * presentations. One is an option label, a divider line and formula-capable solution text; the
 * other is a single judge text. Each styling method swaps the row background drawable, then uses
 * problemType (1 or 2 selects the option views) to decide whether the option parts or the judge
 * text are recolored. Call setProblemType before any styling call, because the default 0 sends the
 * color to the judge text. Each colored state calls the static FormulaUnits.setColor just before
 * handing content to the solution text, so that content is set again after the color change.
 */
package com.lormevio.app_exercises.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.view.latex.engine.core.FormulaUnits;
import com.lormevio.app_exercises.view.latex.flexiblerichtextview.FlexibleRichTextView;

/**
 * 试题选项View Item
 */

public class MakeProblemViewItem extends LinearLayout {


    /**
     * Background of the whole row, swapped between the select, normal, delete, right, error,
     * multiple-right and leak drawables by the methods below.
     */
    private RelativeLayout itemLayout;
    private TextView optionText;
    private View lineView;
    private FlexibleRichTextView solutionText;

    /**
     * Only visible in the judge presentation, where the option label, line and solution text are
     * all GONE.
     */
    private TextView judgeSolutionText;

    // 题型 1、2 使用选项视图，其余题型使用 judgeSolutionText
    private int problemType = 0;

    public MakeProblemViewItem(Context context) {
        this(context, null);
    }

    public MakeProblemViewItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MakeProblemViewItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors delegate here, so every construction path inflates and binds
        // the child views before any setter can run.
        initViews(context);
    }
    private void initViews(Context context) {
        // Passing this as the parent attaches the inflated layout as children of this
        // LinearLayout, so the findViewById lookups below search those children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.ex_view_make_problem_item, this);
        itemLayout = rootView.findViewById(R.id.problem_item_layout);
        optionText = rootView.findViewById(R.id.option);
        lineView = rootView.findViewById(R.id.line);
        solutionText = rootView.findViewById(R.id.option_solution);
        // Applied once at setup; none of the styling methods change the size afterwards.
        solutionText.setTextSize(14);
        judgeSolutionText = rootView.findViewById(R.id.judge_option_solution);
    }

    /**
     * Switches to the judge presentation and picks the right or wrong string but leaves colors
     * alone; pair it with setRightColor or setErrorColor to color the text to match.
     */
    public void showJudgeResult(boolean isRight) {
        showJudgeView();
        if (isRight) {
            judgeSolutionText.setText(R.string.ex_make_problem_judge_right);
        } else {
            judgeSolutionText.setText(R.string.ex_make_problem_judge_error);
        }
    }
    /**
     * Only stores the type for later styling calls; it changes no visibility, so showOptionView or
     * showJudgeResult must still be called to pick the presentation.
     */
    public void setProblemType(int type) {
        problemType = type;
    }

    private void showJudgeView() {
        optionText.setVisibility(GONE);
        lineView.setVisibility(GONE);
        solutionText.setVisibility(GONE);
        judgeSolutionText.setVisibility(VISIBLE);
    }
    /**
     * Counterpart of showJudgeView: the three option views become visible and the judge text is
     * removed from layout.
     */
    public void showOptionView() {
        optionText.setVisibility(VISIBLE);
        lineView.setVisibility(VISIBLE);
        solutionText.setVisibility(VISIBLE);
        judgeSolutionText.setVisibility(GONE);
    }

    /**
     * For types other than 1 and 2, content is ignored and only the judge text color is reset.
     */
    public void setDefaultColor(String content) {
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.ex_make_problem_select_shape);
        itemLayout.setBackground(defaultDrawable);
        if (problemType == 1 || problemType == 2) {
            optionText.setTextColor(getResources().getColor(R.color.ex_record_mark_title));
            lineView.setBackgroundColor(getResources().getColor(R.color.ex_make_problem_select_stroke));
            FormulaUnits.setColor(getResources().getColor(R.color.ex_record_stem_color));
            solutionText.setText(content);
        } else {
            judgeSolutionText.setTextColor(getResources().getColor(R.color.ex_record_stem_color));
        }
    }
    // 恢复默认背景
    public void setNormalBackground() {
        // Changes the background only; text and line colors stay as the last styling call left
        // them.
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.ex_make_problem_select_item);
        itemLayout.setBackground(defaultDrawable);
    }
    // 删除背景
    public void setDeleteBackground() {
        // Background only, like setNormalBackground; colors and content are untouched.
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.ex_make_problem_select_delete_item);
        itemLayout.setBackground(defaultDrawable);
    }

    /**
     * Same branching as setDefaultColor, using the correct-answer color for the label, line,
     * formula color and judge text alike.
     */
    public void setRightColor(String content) {
        Drawable rightDrawable = getResources().getDrawable(R.drawable.ex_make_problem_select_item_right);
        itemLayout.setBackground(rightDrawable);
        if (problemType == 1 || problemType == 2) {
            optionText.setTextColor(getResources().getColor(R.color.choice_correct_text_color));
            lineView.setBackgroundColor(getResources().getColor(R.color.choice_correct_text_color));
            FormulaUnits.setColor(getResources().getColor(R.color.choice_correct_text_color));
            solutionText.setText(content);
        } else {
            judgeSolutionText.setTextColor(getResources().getColor(R.color.choice_correct_text_color));
        }
    }

    /**
     * Mirror of setRightColor with the wrong-answer drawable and color; for types other than 1 and
     * 2 the content argument is not used.
     */
    public void setErrorColor(String content) {
        Drawable errorDrawable = getResources().getDrawable(R.drawable.ex_make_problem_select_item_error);
        itemLayout.setBackground(errorDrawable);
        if (problemType == 1 || problemType == 2) {
            optionText.setTextColor(getResources().getColor(R.color.choice_wrong_text_color));
            lineView.setBackgroundColor(getResources().getColor(R.color.choice_wrong_text_color));
            FormulaUnits.setColor(getResources().getColor(R.color.choice_wrong_text_color));
            solutionText.setText(content);
        } else {
            judgeSolutionText.setTextColor(getResources().getColor(R.color.choice_wrong_text_color));
        }
    }

    /**
     * Unlike the single-choice setters, this one does not check problemType and always restyles
     * the option views, whatever presentation is showing.
     */
    public void setMultipleItemRightColor(String content) {
        // 多选题中单个选项显示正确的样子
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.ex_make_problem_select_item_multiple_right);
        itemLayout.setBackground(defaultDrawable);
        optionText.setTextColor(getResources().getColor(R.color.choice_correct_text_color));
        lineView.setBackgroundColor(getResources().getColor(R.color.choice_correct_text_color));
        FormulaUnits.setColor(getResources().getColor(R.color.choice_correct_text_color));
        solutionText.setText(content);
    }

    public void setMultipleItemErrorColor(String content) {
        // 多选题中单个选项显示错误的样子
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.ex_make_problem_select_item_error);
        itemLayout.setBackground(defaultDrawable);
        optionText.setTextColor(getResources().getColor(R.color.choice_wrong_text_color));
        lineView.setBackgroundColor(getResources().getColor(R.color.choice_wrong_text_color));
        FormulaUnits.setColor(getResources().getColor(R.color.choice_wrong_text_color));
        solutionText.setText(content);
    }

    /**
     * Differs from setRightColor only in its drawable: a missed correct option keeps the correct
     * text color but gets the leak background.
     */
    public void setMultipleItemLeakColor(String content) {
        // 多选题漏选时显示
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.ex_make_problem_select_item_multiple_leak);
        itemLayout.setBackground(defaultDrawable);
        if (problemType == 1 || problemType == 2) {
            optionText.setTextColor(getResources().getColor(R.color.choice_correct_text_color));
            lineView.setBackgroundColor(getResources().getColor(R.color.choice_correct_text_color));
            FormulaUnits.setColor(getResources().getColor(R.color.choice_correct_text_color));
            solutionText.setText(content);
        } else {
            judgeSolutionText.setTextColor(getResources().getColor(R.color.choice_correct_text_color));
        }
    }


    /**
     * Sets both texts without touching colors, so the solution text is set under whatever
     * FormulaUnits color was last applied.
     */
    public void setOptionAndSolution(String option, String solution) {
        optionText.setText(option);
        solutionText.setText(solution);
    }



}
