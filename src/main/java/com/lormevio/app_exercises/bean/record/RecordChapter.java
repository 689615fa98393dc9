/*
 * Models one chapter of the record tree and turns it into a node with a ChapterData payload and
 * one child per section, each built by RecordSection's parse2TreeNode. Unlike the knowledge
 * chapter, the title and count go onto the payload as separate fields instead of being merged into
 * one label.
 */
package com.lormevio.app_exercises.bean.record;

import com.lormevio.app_exercises.tree.ChapterData;
import com.lormevio.app_exercises.tree.SectionData;
import com.ui.tree.TreeNode;

import java.io.Serializable;
import java.util.List;

public class RecordChapter implements Serializable {
    private int id;
    /**
     * Appears in toString and the accessors but is not passed to the tree node.
     */
    private int parentId;
    private int hasNumber;
    private List<RecordSection> children;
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

    public List<RecordSection> getChildren() {
        return children;
    }

    public void setChildren(List<RecordSection> children) {
        this.children = children;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "RecordChapter{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", title=" + title +
                ", hasNumber=" + hasNumber +
                ", children=" + children +
                '}';
    }

    public TreeNode<ChapterData> parse2TreeNode() {
        ChapterData chapterData = new ChapterData();
        chapterData.setId(id);
        chapterData.setTitle(title);
        // The count travels as its own number, so the title stays as received. For example,
        // "Fractions" with 5 sets title "Fractions" and number 5.
        chapterData.setNumber(hasNumber);
        TreeNode chapterRoot = new TreeNode<>(chapterData);
        chapterRoot.setLevel(chapterData.getLevel());

        // Null or empty children give a childless chapter node. Otherwise sections are added in
        // list order.
        if (children != null && children.size() > 0) {
            for (RecordSection recordSection : children) {
                TreeNode<SectionData> sectionRoot = recordSection.parse2TreeNode();
                chapterRoot.addChild(sectionRoot);
            }
        }
        return chapterRoot;
    }
}
