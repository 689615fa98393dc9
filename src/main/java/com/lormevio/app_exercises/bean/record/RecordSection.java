/*
 * Turns one deserialized section into a tree node whose data copies id, title and hasNumber, with
 * one child node per RecordPoint in the order of the list.
 */
package com.lormevio.app_exercises.bean.record;

import com.lormevio.app_exercises.tree.PointData;
import com.lormevio.app_exercises.tree.SectionData;
import com.ui.tree.TreeNode;

import java.io.Serializable;
import java.util.List;

/**
 * Section in the record tree, between RecordChapter and RecordPoint; Gson fills its fields.
 */
public class RecordSection implements Serializable {
    private int id;
    private int hasNumber;
    private List<RecordPoint> children;
    private String title;

    public TreeNode<SectionData> parse2TreeNode() {
        SectionData sectionData = new SectionData();
        sectionData.setId(id);
        sectionData.setTitle(title);
        sectionData.setNumber(hasNumber);
        // Raw TreeNode so that point nodes can be added as children and the node still returns as
        // TreeNode<SectionData>; its level is taken from SectionData, which is 2.
        TreeNode sectionRoot = new TreeNode<>(sectionData);
        sectionRoot.setLevel(sectionData.getLevel());
        // A null children list yields a leaf node rather than an error.
        if (children != null) {
            for (RecordPoint recordPoint : children) {
                TreeNode<PointData> pointRoot = recordPoint.parse2TreeNode();
                sectionRoot.addChild(pointRoot);
            }
        }
        return sectionRoot;
    }
}
