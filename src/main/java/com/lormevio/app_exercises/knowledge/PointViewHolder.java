/*
 * Binds a knowledge point, the leaf level of the record tree, to a row with a title, a go button
 * and a bottom connector line. Points have no expand icon, so bindData and onExpandChanged only
 * decide whether the bottom line shows. The go button's PointClickListener calls startExercise,
 * which routes to the problem page with the point's id.
 */
package com.lormevio.app_exercises.knowledge;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.tree.PointData;
import com.ui.tree.TreeNode;
import com.ui.tree.base.BaseNodeViewBinder;

public class PointViewHolder extends BaseNodeViewBinder<PointData> {

    View topLine, bottomLine;
    TextView titleView;
    CheckBox checkBox;
    ImageView goButton;

    public PointViewHolder(View view) {
        super(view);
        topLine = view.findViewById(R.id.v_line_top);
        bottomLine = view.findViewById(R.id.v_line_bottom);
        titleView = (TextView) view.findViewById(R.id.tv_point_title);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        goButton = (ImageView) view.findViewById(R.id.iv_go2exercises);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ex_item_record_point;
    }

    @Override
    public void bindData(TreeNode<PointData> node) {
        PointData pointData = node.getValue();
        // The bottom line links to the next sibling, so it shows for every point but the last;
        // with three points, the first two show it and the third hides it.
        if (!node.isLastChild()) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.INVISIBLE);
        }
        node.isExpanded();

        titleView.setText(pointData.getTitle());

        // This replaces any listener from an earlier bind, so a reused row opens the point it now
        // shows.
        goButton.setOnClickListener(new PointClickListener(this, pointData));

    }

    // Opens the problem page for this knowledge point ("K" marks a point).
    final void startExercise(PointData pointData, View v) {
        Bundle args = new Bundle();
        args.putString("exercise_title", pointData.getTitle());
        args.putString("exercise_type", ExerciseTypeProvider.getExerciseType());
        args.putLong("exercise_id", pointData.getId());
        args.putString("exercise_point", "K");
        args.putInt("exercise_module_type", 1);
        ARouter.getInstance().build("/exercises/ExercisesProblemActivity").with(args).navigation();
    }

    @Override
    public void onExpandChanged(TreeNode<PointData> node, boolean isExpand) {
        if (!node.isLastChild()) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.INVISIBLE);
        }
    }
}
