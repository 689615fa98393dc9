/*
 * Renders a section node: the title, a checkbox only in selectable mode, a connector line and an
 * expand arrow. The line is VISIBLE only when the node is expanded and has children, and INVISIBLE
 * in every other case. bind sets the arrow's end state instantly. onExpandChanged rotates it over
 * 200 ms and swaps to the level-2 drawable when the rotation ends, as ChapterHolder does with its
 * own images.
 */
package com.lormevio.app_exercises.knowledge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.tree.SectionData;
import com.ui.tree.TreeNode;
import com.ui.tree.holder.BaseNodeViewHolder;

public class SectionHolder extends BaseNodeViewHolder<SectionData> {

    ImageView iconLeft;
    View line;
    TextView titleText;
    CheckBox checkBox;

    public SectionHolder(View itemView) {
        super(itemView);

        iconLeft = itemView.findViewById(R.id.icon_left);
        line = itemView.findViewById(R.id.v_line);
        titleText = itemView.findViewById(R.id.tv_section_title);
        checkBox = itemView.findViewById(R.id.checkBox);
    }

    @Override
    public int getCheckBoxId() {
        return R.id.checkBox;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ex_item_knowledge_section;
    }

    @Override
    public void bind(TreeNode<SectionData> item) {
        if (item.isExpanded()) {
            // An expanded section with no children still hides the line: expanded with 0 children
            // gives INVISIBLE, and expanded with 3 gives VISIBLE.
            if (item.hasChild()) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.INVISIBLE);
            }
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level2_);
            iconLeft.setRotation(180);
        } else {
            // Collapsed rows always hide the line, whatever their child count.
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level2);
            iconLeft.setRotation(0);
            line.setVisibility(View.INVISIBLE);
        }

        // GONE removes the checkbox from the layout outside selectable mode.
        if (isSelectable()) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        SectionData data = item.getValue();
        titleText.setText(data.getTitle());
    }

    @Override
    public void onExpandChanged(TreeNode<SectionData> item, boolean expanded) {
        if (expanded) {
            // The same child check as bind, so both paths leave the line in the same state.
            if (item.hasChild()) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.INVISIBLE);
            }
            iconLeft.animate().rotation(180).setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The drawable changes only after the 200 ms rotation completes, so
                            // the old image is the one that turns.
                            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level2_);
                        }
                    })
                    .start();
        } else {
            // The line is hidden at once, before the arrow starts rotating. Only the drawable swap
            // waits for the animation to end.
            line.setVisibility(View.INVISIBLE);
            iconLeft.animate().rotation(0).setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level2);
                        }
                    })
                    .start();
        }
    }
}
