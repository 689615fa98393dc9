package com.lormevio.app_exercises.tree;

/**
 * A level-2 node of the knowledge and record trees: a GradeData (id, title, number) at that level;
 * the level equals the view type of the tree's holder factories.
 */
public class SectionData extends GradeData {

    @Override
    public int getLevel() {
        return 2;
    }
}
