/*
 * Attaches record grades to a root node supplied by the caller.
 */
package com.lormevio.app_exercises.bean.record;

import com.ui.tree.TreeNode;

import java.io.Serializable;
import java.util.List;

public class RecordTreeBuilder implements Serializable {
    /**
     * Adds each grade's subtree in list order. It does nothing for a null or empty list and
     * otherwise needs a non-null root.
     */
    public static void add2TreeNode(List<RecordGrade> recordGrades, TreeNode root) {
        if (recordGrades != null && recordGrades.size() > 0) {
            for (RecordGrade recordGrade : recordGrades) {
                TreeNode gradeNode = recordGrade.parse2TreeNode();
                root.addChild(gradeNode);
            }
        }
    }
}
