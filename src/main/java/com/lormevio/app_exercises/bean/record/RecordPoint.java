/*
 * Models one record point and turns it into a single childless node holding a PointData payload
 * with the point's id and title.
 */
package com.lormevio.app_exercises.bean.record;

import com.lormevio.app_exercises.tree.PointData;
import com.ui.tree.TreeNode;

import java.io.Serializable;

public class RecordPoint implements Serializable {
    private int id;
    private int parentId;
    /**
     * parentId and hasNumber are used only by toString and the accessors. parse2TreeNode does not
     * copy them, so a point node carries no count.
     */
    private int hasNumber;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getHasNumber() {
        return hasNumber;
    }

    public void setHasNumber(int hasNumber) {
        this.hasNumber = hasNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "RecordPoint{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", title=" + title +
                ", hasNumber=" + hasNumber +
                '}';
    }

    public TreeNode<PointData> parse2TreeNode() {
        PointData pointData = new PointData();
        pointData.setId(id);
        pointData.setTitle(title);
        // Unlike the knowledge point, no progress child is attached and no collect id is set, so
        // this node is a leaf.
        TreeNode<PointData> pointRoot = new TreeNode<>(pointData);
        pointRoot.setLevel(pointData.getLevel());
        return pointRoot;
    }
}
