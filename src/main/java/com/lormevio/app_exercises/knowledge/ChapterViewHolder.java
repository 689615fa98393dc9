/*
 * Binds a chapter node of the record tree to its row: an expand arrow, a title with a count, and a
 * go button. bindData sets the arrow drawable and rotation directly from the node's expanded
 * state, while onExpandChanged animates the same change, so a reused row and a freshly toggled row
 * end with the same look. The go button gets a ChapterClickListener that calls back into
 * startExercise, which builds a Bundle and navigates by route path.
 */
package com.lormevio.app_exercises.knowledge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.tree.ChapterData;
import com.ui.tree.TreeNode;
import com.ui.tree.base.BaseNodeViewBinder;

public class ChapterViewHolder extends BaseNodeViewBinder<ChapterData> {

    ImageView iconLeft;
    TextView titleView;
    CheckBox checkBox;
    ImageView goButton;

    public ChapterViewHolder(View view) {
        super(view);

        // Views are looked up once here and reused across every bindData call on this row.
        iconLeft = (ImageView) view.findViewById(R.id.icon_left);
        titleView = (TextView) view.findViewById(R.id.tv_chapter_title);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        goButton = (ImageView) view.findViewById(R.id.iv_go2exercises);

    }

    @Override
    public int getLayoutId() {
        return R.layout.ex_item_record_chapter;
    }

    @Override
    public void bindData(TreeNode<ChapterData> node) {

        // Expanded shows the underscore drawable turned 180 degrees; collapsed shows the plain
        // drawable at 0, matching the end state of the animations in onExpandChanged.
        if (node.isExpanded()) {
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level1_);
            iconLeft.setRotation(180);
        } else {
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level1);
            iconLeft.setRotation(0);
        }

        ChapterData chapterData = node.getValue();
        // For example, a title Algebra with number 12 shows as "Algebra (12)".
        titleView.setText(chapterData.getTitle() + " (" + chapterData.getNumber() + ")");

        // A new listener is set on every bind and replaces the earlier one, so a recycled row
        // launches the chapter it now shows.
        goButton.setOnClickListener(new ChapterClickListener(this, chapterData));

    }

    // Opens the problem page for this chapter ("C" marks a chapter).
    final void startExercise(ChapterData chapterData, View v) {
        Bundle args = new Bundle();
        args.putString("exercise_title", chapterData.getTitle());
        args.putString("exercise_type", ExerciseTypeProvider.getExerciseType());
        args.putLong("exercise_id", chapterData.getId());
        args.putString("exercise_point", "C");
        args.putInt("exercise_module_type", 1);
        ARouter.getInstance().build("/exercises/ExercisesProblemActivity").with(args).navigation();
    }

    @Override
    public void onExpandChanged(TreeNode<ChapterData> node, boolean isExpand) {
        if (isExpand) {
            iconLeft.animate().rotation(180).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level1_);
                }
            }).start();

        } else {
            iconLeft.animate().rotation(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level1);
                }
            }).start();
        }
    }
}
