package com.lormevio.app_exercises.tree;

import com.ui.tree.TreeNodeData;

import java.io.Serializable;

/**
 * A level-1 node of the knowledge and record trees; the level equals the view type of the tree's
 * holder factories.
 */
public class ChapterData implements TreeNodeData, Serializable {

    private int id;

    private String title;

    private int number;

    public int getLevel() {
        return 1;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
