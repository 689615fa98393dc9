/*
 * Binds a section node of the record tree to a row with an expand arrow, a connector line, a title
 * with a count and a go button. bindData sets the arrow and line straight from the node's state,
 * while onExpandChanged applies the same rules with a 200 ms rotation and swaps the drawable only
 * when the rotation ends. The go button's SectionClickListener calls startExercise, which sends
 * the section id to the problem page route.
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
import com.lormevio.app_exercises.tree.SectionData;
import com.ui.tree.TreeNode;
import com.ui.tree.base.BaseNodeViewBinder;

public class SectionViewHolder extends BaseNodeViewBinder<SectionData> {

    ImageView iconLeft;
    View line;
    TextView titleView;
    CheckBox checkBox;
    ImageView goButton;

    public SectionViewHolder(View view) {
        super(view);
        iconLeft = (ImageView) view.findViewById(R.id.icon_left);
        line = view.findViewById(R.id.v_line);
        titleView = (TextView) view.findViewById(R.id.tv_section_title);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        goButton = (ImageView) view.findViewById(R.id.iv_go2exercises);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ex_item_record_section;
    }

    @Override
    public void bindData(TreeNode<SectionData> node) {

        // The line below the row shows only when the section is expanded and has children. An
        // expanded section with no points still hides it, and a collapsed section always does.
        if (node.isExpanded()) {
            if (node.hasChild()) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.INVISIBLE);
            }

            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level2_);
            // Rotation is set without animation here so a reused row does not keep the angle left
            // by a previous node's animation.
            iconLeft.setRotation(180);
        } else {
            iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level2);
            iconLeft.setRotation(0);
            line.setVisibility(View.INVISIBLE);
        }

        SectionData sectionData = node.getValue();
        titleView.setText(sectionData.getTitle() + " (" + sectionData.getNumber() + ")");

        // A fresh listener on each bind ties the button to this node's section rather than one
        // bound earlier.
        goButton.setOnClickListener(new SectionClickListener(this, sectionData));

    }

    // Opens the problem page for this section ("L" marks a section).
    final void startExercise(SectionData sectionData, View v) {
        Bundle args = new Bundle();
        args.putString("exercise_title", sectionData.getTitle());
        args.putString("exercise_type", ExerciseTypeProvider.getExerciseType());
        args.putLong("exercise_id", sectionData.getId());
        args.putString("exercise_point", "L");
        args.putInt("exercise_module_type", 1);
        ARouter.getInstance().build("/exercises/ExercisesProblemActivity").with(args).navigation();
    }

    @Override
    public void onExpandChanged(TreeNode<SectionData> node, boolean isExpand) {

        if (isExpand) {
            if (node.hasChild()) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.INVISIBLE);
            }

            // The drawable changes in onAnimationEnd, so during the 200 ms turn the old image
            // rotates, and the new one appears once the arrow stops at 180.
            iconLeft.animate().rotation(180).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level2_);
                }
            }).start();

        } else {
            line.setVisibility(View.INVISIBLE);

            iconLeft.animate().rotation(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    iconLeft.setImageResource(R.drawable.ex_icon_knowledge_expand_level2);
                }
            }).start();
        }

    }
}
