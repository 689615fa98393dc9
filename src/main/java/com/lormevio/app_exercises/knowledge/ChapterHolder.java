/*
 * Renders a chapter node of the knowledge tree. It binds the title, shows the checkbox only in
 * selectable mode, and draws an expand arrow whose image and rotation follow the node's expanded
 * state. bind sets the arrow's final state at once. onExpandChanged rotates the arrow over 200 ms
 * and swaps the image only when the rotation ends, so both paths finish on the same image and
 * angle.
 */
package com.lormevio.app_exercises.knowledge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.tree.ChapterData;
import com.ui.tree.TreeNode;
import com.ui.tree.holder.BaseNodeViewHolder;

public class ChapterHolder extends BaseNodeViewHolder<ChapterData> {

    ImageView iconLeft;
    TextView titleText;
    CheckBox checkBox;

    public ChapterHolder(View itemView) {
        super(itemView);

        iconLeft = itemView.findViewById(R.id.icon_left);
        titleText = itemView.findViewById(R.id.tv_chapter_title);
        checkBox = itemView.findViewById(R.id.checkBox);
    }

    @Override
    public int getCheckBoxId() {
        return R.id.checkBox;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ex_item_knowledge_chapter;
    }

    @Override
    public void bind(TreeNode<ChapterData> item) {
        // Expanded uses the alternate drawable turned 180 degrees and collapsed uses the base
        // drawable at 0. These are the same end states that onExpandChanged reaches after its
        // animation.
        if (item.isExpanded()) {
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level1_);
            iconLeft.setRotation(180);
        } else {
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level1);
            iconLeft.setRotation(0);
        }

        // GONE rather than INVISIBLE, so the checkbox takes no space outside selectable mode.
        if (isSelectable()) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        ChapterData data = item.getValue();
        titleText.setText(data.getTitle());
    }

    @Override
    public void onExpandChanged(TreeNode<ChapterData> item, boolean expanded) {
        if (expanded) {
            // The drawable is swapped in onAnimationEnd, so during the 200 ms turn the previous
            // image is the one rotating.
            iconLeft.animate().rotation(180).setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level1_);
                        }
                    })
                    .start();
        } else {
            // Collapse mirrors expand: it rotates back to 0 and restores the base drawable only
            // when the rotation has finished.
            iconLeft.animate().rotation(0).setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level1);
                        }
                    })
                    .start();
        }
    }
}
