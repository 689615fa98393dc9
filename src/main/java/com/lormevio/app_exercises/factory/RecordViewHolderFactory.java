/*
 * Maps a tree row's view type to the read-only binder for the record tree, covering only types 0
 * to 3. Unlike the exercise factory there is no action level, and the binders are plain
 * BaseNodeViewBinder subclasses with no checkable state.
 */
package com.lormevio.app_exercises.factory;

import android.view.View;

import com.lormevio.app_exercises.knowledge.ChapterViewHolder;
import com.lormevio.app_exercises.knowledge.GradeViewHolder;
import com.lormevio.app_exercises.knowledge.PointViewHolder;
import com.lormevio.app_exercises.knowledge.SectionViewHolder;
import com.ui.tree.base.BaseNodeViewBinder;
import com.ui.tree.base.BaseNodeViewFactory;

public class RecordViewHolderFactory extends BaseNodeViewFactory {

    @Override
    public BaseNodeViewBinder createViewHolder(View itemView, int viewType) {
        BaseNodeViewBinder viewHolder = null;
        // viewType is the node level: grade, chapter, section, point
        switch (viewType) {
            case 0:
                viewHolder = new GradeViewHolder(itemView);
                break;
            case 1:
                viewHolder = new ChapterViewHolder(itemView);
                break;
            case 2:
                viewHolder = new SectionViewHolder(itemView);
                break;
            case 3:
                viewHolder = new PointViewHolder(itemView);
                break;
        }
        // Any other view type, including 4, leaves viewHolder null, and that null is returned to
        // the caller.
        return viewHolder;
    }
}
