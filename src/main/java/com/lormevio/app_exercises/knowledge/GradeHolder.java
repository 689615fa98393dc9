/*
 * Renders a grade node: a title with a faint text shadow, a checkbox shown only in selectable
 * mode, an expand icon, and connector lines above and below it. The top line is hidden for a first
 * child. The bottom line shows when the node is expanded or is the last child. onExpandChanged
 * applies the same bottom-line and icon rules as bind, without animation.
 */
package com.lormevio.app_exercises.knowledge;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.tree.GradeData;
import com.ui.tree.TreeNode;
import com.ui.tree.holder.BaseNodeViewHolder;

public class GradeHolder extends BaseNodeViewHolder<GradeData> {
    ImageView iconLeft;
    TextView titleText;
    CheckBox checkBox;

    View topLine;
    View bottomLine;

    public GradeHolder(View itemView) {
        super(itemView);

        iconLeft = itemView.findViewById(R.id.icon_left);
        titleText = itemView.findViewById(R.id.tv_grade_title);
        checkBox = itemView.findViewById(R.id.checkBox);
        topLine = itemView.findViewById(R.id.v_line_top);
        bottomLine = itemView.findViewById(R.id.v_line_bottom);
    }

    @Override
    public int getCheckBoxId() {
        return R.id.checkBox;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ex_item_knowledge_grade;
    }

    @Override
    public void bind(TreeNode<GradeData> item) {
        if (item.isFirstChild()) {
            // INVISIBLE hides the line but keeps its space in the layout, so the row's height and
            // alignment do not change.
            topLine.setVisibility(View.INVISIBLE);
        } else {
            topLine.setVisibility(View.VISIBLE);
        }

        if (item.isExpanded()) {
            bottomLine.setVisibility(View.VISIBLE);
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level0_);
        } else {
            bottomLine.setVisibility(View.INVISIBLE);
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level0);
        }

        if (isSelectable()) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // Runs after the expanded check and overrides it. A collapsed last child ends with the
        // bottom line VISIBLE, while a collapsed middle child ends with it INVISIBLE.
        if (item.isLastChild()) {
            bottomLine.setVisibility(View.VISIBLE);
        }

        GradeData data = item.getValue();
        titleText.setText(data.getTitle());
        // Shadow radius 0.15 with offsets of 0.2 on both axes, in the colour resolved from the
        // row's own context.
        titleText.setShadowLayer(0.15f, 0.2f, 0.2f, ContextCompat.getColor(itemView.getContext(), R.color.color_001111));
    }

    @Override
    public void onExpandChanged(TreeNode<GradeData> item, boolean expanded) {
        if (expanded) {
            bottomLine.setVisibility(View.VISIBLE);
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level0_);
        } else {
            bottomLine.setVisibility(View.INVISIBLE);
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level0);
        }

        // The same last-child override as in bind, applied after the expand state so both methods
        // leave the line the same way.
        if (item.isLastChild()) {
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

}
