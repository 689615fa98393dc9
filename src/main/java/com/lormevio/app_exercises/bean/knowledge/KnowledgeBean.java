/*
 * Holds a list of grades and attaches each grade's subtree to a root node supplied by the caller,
 * so the levels run grade, chapter, section, point and progress.
 */
package com.lormevio.app_exercises.bean.knowledge;

import com.ui.tree.TreeNode;

import java.io.Serializable;
import java.util.List;

public class KnowledgeBean implements Serializable {
    private List<KnowledgeGrade> collectList;

    public List<KnowledgeGrade> getCollectList() {
        return collectList;
    }

    public void setCollectList(List<KnowledgeGrade> collectList) {
        this.collectList = collectList;
    }

    @Override
    public String toString() {
        return "KnowledgeBean{" +
                "collectList=" + collectList +
                '}';
    }

    /**
     * Adds one child per grade, in list order. A null or empty list leaves root unchanged;
     * otherwise root must be non-null.
     */
    public void parse2TreeNode(TreeNode root) {
        if (collectList != null && collectList.size() > 0) {
            for (KnowledgeGrade knowledgeGrade : collectList) {
                TreeNode gradeNode = knowledgeGrade.parse2TreeNode();
                root.addChild(gradeNode);
            }
        }
    }
}
