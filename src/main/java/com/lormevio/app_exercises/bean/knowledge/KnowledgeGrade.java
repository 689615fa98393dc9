/*
 * Models one grade of the knowledge tree and turns it into a node with a GradeData payload and one
 * child per chapter. Each chapter child is built by the chapter's own parse2TreeNode. Chapters
 * build sections and sections build points, so one call here produces the grade's whole subtree.
 */
package com.lormevio.app_exercises.bean.knowledge;

import com.lormevio.app_exercises.tree.ChapterData;
import com.lormevio.app_exercises.tree.GradeData;
import com.ui.tree.TreeNode;

import java.io.Serializable;
import java.util.List;

public class KnowledgeGrade implements Serializable {
    private int gradeId;
    private String gradeName;
    private int gradeHasNumber;

    private List<KnowledgeChapter> children;

    public List<KnowledgeChapter> getChildren() {
        return children;
    }

    public void setChildren(List<KnowledgeChapter> children) {
        this.children = children;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getGradeHasNumber() {
        return gradeHasNumber;
    }

    public void setGradeHasNumber(int gradeHasNumber) {
        this.gradeHasNumber = gradeHasNumber;
    }

    @Override
    public String toString() {
        return "KnowledgeGrade{" +
                "gradeId=" + gradeId +
                ", gradeName='" + gradeName + '\'' +
                ", gradeHasNumber=" + gradeHasNumber +
                ", children=" + children +
                '}';
    }

    public TreeNode<GradeData> parse2TreeNode() {
        GradeData gradeData = new GradeData();
        gradeData.setId(gradeId);
        StringBuilder sb = new StringBuilder();
        // Unlike chapter and section labels, a space separates the name from the count. For
        // example, "Grade 3" with 12 gives "Grade 3 (12)".
        sb.append(gradeName).append(" ").append("(").append(gradeHasNumber).append(")");
        gradeData.setTitle(sb.toString());
        TreeNode gradeRoot = new TreeNode<>(gradeData);
        // The level is taken from the payload, as it is for chapter, section and point nodes.
        gradeRoot.setLevel(gradeData.getLevel());

        // A null or empty children list gives a leaf grade node. Otherwise chapters are added in
        // list order.
        if (children != null && children.size() > 0) {
            for (KnowledgeChapter knowledgeChapter : children) {
                TreeNode<ChapterData> chapterRoot = knowledgeChapter.parse2TreeNode();
                gradeRoot.addChild(chapterRoot);
            }
        }

        return gradeRoot;
    }
}
