/*
 * Models one chapter of the knowledge tree and turns it into a node whose children are its
 * sections' nodes. parse2TreeNode builds a ChapterData payload with a combined label, takes the
 * node level from that payload, and then calls each section's parse2TreeNode, which in turn builds
 * the section's points.
 */
package com.lormevio.app_exercises.bean.knowledge;

import com.lormevio.app_exercises.tree.ChapterData;
import com.lormevio.app_exercises.tree.SectionData;
import com.ui.tree.TreeNode;

import java.io.Serializable;
import java.util.List;

public class KnowledgeChapter implements Serializable {
    private int id;
    /**
     * The count shown in parentheses after the title. It is copied only into the label, never as a
     * separate number on the payload.
     */
    private int hasNumber;
    private String title;
    private String prefixTitle;

    private List<KnowledgeSection> children;

    public List<KnowledgeSection> getChildren() {
        return children;
    }

    public void setChildren(List<KnowledgeSection> children) {
        this.children = children;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getPrefixTitle() {
        return prefixTitle;
    }

    public void setPrefixTitle(String prefixTitle) {
        this.prefixTitle = prefixTitle;
    }

    @Override
    public String toString() {
        return "KnowledgeChapter{" +
                "id=" + id +
                ", hasNumber=" + hasNumber +
                ", title='" + title + '\'' +
                ", prefixTitle='" + prefixTitle + '\'' +
                ", children=" + children +
                '}';
    }

    public TreeNode<ChapterData> parse2TreeNode() {
        ChapterData data = new ChapterData();
        data.setId(id);
        // The label is the prefix, a space, the title, then the count in parentheses with no space
        // before it. For example, "1.2", "Fractions" and 5 give "1.2 Fractions(5)". A null prefix
        // or title is appended as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append(prefixTitle).append(" ").append(title).append("(").append(hasNumber).append(")");
        data.setTitle(sb.toString());

        TreeNode chapterRoot = new TreeNode<>(data);
        // The level comes from ChapterData rather than being fixed here, so ChapterData decides
        // the chapter's depth.
        chapterRoot.setLevel(data.getLevel());
        if (children != null && children.size() > 0) {
            for (KnowledgeSection knowledgeSection : children) {
                TreeNode<SectionData> sectionRoot = knowledgeSection.parse2TreeNode();
                chapterRoot.addChild(sectionRoot);
            }
        }
        return chapterRoot;
    }
}
