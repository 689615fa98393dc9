/*
 * Binds a grade node, the top level of the record tree, to a row with an expand icon, a title with
 * a count, and connector lines above and below. bindData and onExpandChanged apply the same
 * bottom-line rule, so toggling and rebinding agree; only bindData touches the top line.
 */
package com.lormevio.app_exercises.knowledge;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.tree.GradeData;
import com.ui.tree.TreeNode;
import com.ui.tree.base.BaseNodeViewBinder;

public class GradeViewHolder extends BaseNodeViewBinder<GradeData> {

    ImageView iconLeft;
    TextView titleView;
    CheckBox checkBox;
    View topLine;
    View bottomLine;

    public GradeViewHolder(View view) {
        super(view);
        iconLeft = (ImageView) view.findViewById(R.id.icon_left);
        titleView = (TextView) view.findViewById(R.id.tv_grade_title);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        topLine = view.findViewById(R.id.v_line_top);
        bottomLine = view.findViewById(R.id.v_line_bottom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ex_item_record_grade;
    }

    @Override
    public void bindData(TreeNode<GradeData> node) {

        // The first sibling hides its top connector so no line rises above the first grade.
        if (node.isFirstChild()) {
            topLine.setVisibility(View.INVISIBLE);
        } else {
            topLine.setVisibility(View.VISIBLE);
        }

        if (node.isExpanded()) {
            bottomLine.setVisibility(View.VISIBLE);
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level0_);
        } else {
            bottomLine.setVisibility(View.INVISIBLE);
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level0);
        }

        // This check must run after the expanded check: a last child keeps its bottom line even
        // when collapsed. For example, collapsed and last gives VISIBLE, while collapsed and not
        // last gives INVISIBLE.
        if (node.isLastChild()) {
            bottomLine.setVisibility(View.VISIBLE);
        }

        GradeData gradeData = node.getValue();
        titleView.setText(gradeData.getTitle() + " (" + gradeData.getNumber() + ")");
    }

    @Override
    public void onExpandChanged(TreeNode<GradeData> node, boolean isExpand) {

        if (isExpand) {
            bottomLine.setVisibility(View.VISIBLE);
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level0_);
        } else {
            bottomLine.setVisibility(View.INVISIBLE);
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level0);
        }

        // This repeats the override from bindData; without it, a last grade would lose its bottom
        // line when collapsed.
        if (node.isLastChild()) {
            bottomLine.setVisibility(View.VISIBLE);
        }

    }
}
