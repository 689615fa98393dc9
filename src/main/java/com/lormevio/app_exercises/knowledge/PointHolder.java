/*
 * Renders a knowledge point node: the title, a checkbox only in selectable mode, a bottom
 * connector line and an expand arrow. Both bind and onExpandChanged show the bottom line for every
 * child except the last, whatever the expansion state. Both rotate the arrow through the view's
 * animator, to 180 degrees when expanded and 0 when collapsed. Only onExpandChanged sets an
 * explicit 200 ms duration.
 */
package com.lormevio.app_exercises.knowledge;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.tree.PointData;
import com.ui.tree.TreeNode;
import com.ui.tree.holder.BaseNodeViewHolder;

public class PointHolder extends BaseNodeViewHolder<PointData> {

    View topLine;
    View bottomLine;

    ImageView expandIcon;
    TextView titleText;
    CheckBox checkBox;

    public PointHolder(View itemView) {
        super(itemView);

        topLine = itemView.findViewById(R.id.v_line_top);
        bottomLine = itemView.findViewById(R.id.v_line_bottom);
        expandIcon = itemView.findViewById(R.id.iv_expand);
        titleText = itemView.findViewById(R.id.tv_point_title);
        checkBox = itemView.findViewById(R.id.checkBox);
    }

    @Override
    public int getCheckBoxId() {
        return R.id.checkBox;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ex_item_knowledge_point;
    }

    @Override
    public void bind(TreeNode<PointData> item) {
        PointData data = item.getValue();

        // For example, the middle point of three gets a VISIBLE line and the third gets an
        // INVISIBLE one.
        if (!item.isLastChild()) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.INVISIBLE);
        }

        if (item.isExpanded()) {
            // Animates even during bind, with the animator's default duration, so a rebound row
            // whose current angle differs turns to the new one rather than jumping.
            expandIcon.animate()
                    .rotation(180)
                    .start();
        } else {
            expandIcon.animate()
                    .rotation(0)
                    .start();
        }

        // GONE removes the checkbox from the layout outside selectable mode.
        if (isSelectable()) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        titleText.setText(data.getTitle());
    }

    @Override
    public void onExpandChanged(TreeNode<PointData> item, boolean expanded) {
        // Repeats the last-child rule from bind so an expand change leaves the line in the same
        // state.
        if (!item.isLastChild()) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.INVISIBLE);
        }

        if (expanded) {
            // The same target angles as bind, but with a fixed 200 ms duration.
            expandIcon.animate()
                    .rotation(180)
                    .setDuration(200)
                    .start();
        } else {
            expandIcon.animate()
                    .rotation(0)
                    .setDuration(200)
                    .start();
        }
    }
}
