/*
 * Models one grade of the record tree and turns it into a node with a GradeData payload and one
 * child per chapter. Each chapter child is built by RecordChapter.parse2TreeNode, which goes on
 * into sections. RecordTreeBuilder calls parse2TreeNode for each grade in its list.
 */
package com.lormevio.app_exercises.bean.record;

import com.lormevio.app_exercises.tree.ChapterData;
import com.lormevio.app_exercises.tree.GradeData;
import com.ui.tree.TreeNode;

import java.io.Serializable;
import java.util.List;

public class RecordGrade implements Serializable {
    private int gradeId;
    /**
     * Kept for toString and the accessors, but not copied into the payload or the node.
     */
    private int versionId;
    private String gradeName;
    private int gradeHasNumber;
    private List<RecordChapter> children;

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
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

    public List<RecordChapter> getChildren() {
        return children;
    }

    public void setChildren(List<RecordChapter> children) {
        this.children = children;
    }

    @Override
    public String toString() {
        return "RecordGrade{" +
                "gradeId=" + gradeId +
                ", versionId=" + versionId +
                ", gradeName='" + gradeName + '\'' +
                ", gradeHasNumber=" + gradeHasNumber +
                ", children=" + children +
                '}';
    }

    public TreeNode<GradeData> parse2TreeNode() {
        GradeData gradeData = new GradeData();
        gradeData.setId(gradeId);
        gradeData.setTitle(gradeName);
        // Name and count stay separate on the payload. For example, "Grade 3" with 12 sets title
        // "Grade 3" and number 12, where the knowledge grade would build the single label "Grade 3
        // (12)".
        gradeData.setNumber(gradeHasNumber);

        TreeNode gradeRoot = new TreeNode<>(gradeData);
        // The level comes from the payload instead of being fixed here.
        gradeRoot.setLevel(gradeData.getLevel());

        // A null or empty chapter list gives a leaf grade node. Otherwise chapters are added in
        // list order.
        if (children != null && children.size() > 0) {
            for (RecordChapter recordChapter : children) {
                TreeNode<ChapterData> chapterRoot = recordChapter.parse2TreeNode();
                gradeRoot.addChild(chapterRoot);
            }
        }
        return gradeRoot;
    }
}
