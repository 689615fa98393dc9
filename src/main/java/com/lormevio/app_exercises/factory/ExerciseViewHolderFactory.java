/*
 * Maps a tree row's view type to the checkable binder that draws it in the exercise-selection
 * tree. The tree library calls createViewHolder with an inflated row view. Types 0 to 4 each get
 * one holder class, and any other type yields null.
 */
package com.lormevio.app_exercises.factory;

import android.view.View;

import com.lormevio.app_exercises.knowledge.ChapterHolder;
import com.lormevio.app_exercises.knowledge.GradeHolder;
import com.lormevio.app_exercises.knowledge.KnowledgeActionHolder;
import com.lormevio.app_exercises.knowledge.PointHolder;
import com.lormevio.app_exercises.knowledge.SectionHolder;
import com.ui.tree.base.BaseNodeViewBinder;
import com.ui.tree.base.BaseNodeViewFactory;
import com.ui.tree.base.CheckableNodeViewBinder;

public class ExerciseViewHolderFactory extends BaseNodeViewFactory {

    @Override
    public BaseNodeViewBinder createViewHolder(View itemView, int viewType) {
        // Declared as CheckableNodeViewBinder, so every holder assigned below must be a subtype of
        // it for this to compile.
        CheckableNodeViewBinder viewHolder = null;
        // viewType is the node level: grade, chapter, section, point, action
        switch (viewType) {
            case 0:
                viewHolder = new GradeHolder(itemView);
                break;
            case 1:
                viewHolder = new ChapterHolder(itemView);
                break;
            case 2:
                viewHolder = new SectionHolder(itemView);
                break;
            case 3:
                viewHolder = new PointHolder(itemView);
                break;
            case 4:
                viewHolder = new KnowledgeActionHolder(itemView);
                break;
        }
        return viewHolder;
    }
}
