package com.lormevio.app_exercises.tree;

import com.ui.tree.TreeNodeData;

import java.io.Serializable;

/**
 * A level-3 node of the knowledge and record trees; the level equals the view type of the tree's
 * holder factories.
 */
public class PointData implements TreeNodeData, Serializable {

    private int id;

    private String title;

    private int collectId;

    public int getLevel() {
        return 3;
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

    public int getCollectId() {
        return collectId;
    }

    public void setCollectId(int collectId) {
        this.collectId = collectId;
    }
}
