package com.lormevio.app_exercises.bean.record;

import com.lormevio.app_exercises.tree.PointData;
import com.lormevio.app_exercises.tree.SectionData;
import com.ui.tree.TreeNode;

import java.io.Serializable;
import java.util.List;

/**
 * Section in the record tree, between RecordChapter and RecordPoint.
 */
public class RecordSection implements Serializable {
    private int id;
    private int parentId;
    private int hasNumber;
    private List<RecordPoint> children;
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

    public List<RecordPoint> getChildren() {
        return children;
    }

    public void setChildren(List<RecordPoint> children) {
        this.children = children;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TreeNode<SectionData> parse2TreeNode() {
        SectionData sectionData = new SectionData();
        sectionData.setId(id);
        sectionData.setTitle(title);
        sectionData.setNumber(hasNumber);
        TreeNode sectionRoot = new TreeNode<>(sectionData);
        sectionRoot.setLevel(sectionData.getLevel());
        if (children != null) {
            for (RecordPoint recordPoint : children) {
                TreeNode<PointData> pointRoot = recordPoint.parse2TreeNode();
                sectionRoot.addChild(pointRoot);
            }
        }
        return sectionRoot;
    }
}
