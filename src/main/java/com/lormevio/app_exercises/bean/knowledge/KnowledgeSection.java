/*
 * Models one section of the knowledge tree and turns it into a node with a SectionData payload,
 * whose children are the nodes of its knowledge points. It sits between chapter and point:
 * KnowledgeChapter calls parse2TreeNode here, and this method calls each point's parse2TreeNode.
 * Each point then adds its own progress leaf beneath it.
 */
package com.lormevio.app_exercises.bean.knowledge;

import com.lormevio.app_exercises.tree.PointData;
import com.lormevio.app_exercises.tree.SectionData;
import com.ui.tree.TreeNode;

import java.io.Serializable;
import java.util.List;

public class KnowledgeSection implements Serializable {
    private int id;
    private int hasNumber;
    private String title;
    private String prefixTitle;

    /**
     * The points under this section. parse2TreeNode treats null the same as an empty list.
     */
    private List<KnowledgePoint> children;

    public List<KnowledgePoint> getChildren() {
        return children;
    }

    public void setChildren(List<KnowledgePoint> children) {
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
        return "KnowledgeSection{" +
                "id=" + id +
                ", hasNumber=" + hasNumber +
                ", title='" + title + '\'' +
                ", prefixTitle='" + prefixTitle + '\'' +
                ", children=" + children +
                '}';
    }

    public TreeNode<SectionData> parse2TreeNode() {
        SectionData data = new SectionData();
        data.setId(id);

        StringBuilder sb = new StringBuilder();
        // The label has the same shape as a chapter label. For example, "2.1", "Angles" and 7 give
        // "2.1 Angles(7)". The count appears only inside the label.
        sb.append(prefixTitle).append(" ").append(title).append("(").append(hasNumber).append(")");
        data.setTitle(sb.toString());

        TreeNode sectionRoot = new TreeNode<>(data);
        sectionRoot.setLevel(data.getLevel());
        // Points are added in list order. A null or empty list leaves the section node with no
        // children.
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                KnowledgePoint knowledgePoint = children.get(i);
                TreeNode<PointData> pointRoot = knowledgePoint.parse2TreeNode();
                sectionRoot.addChild(pointRoot);
            }
        }

        return sectionRoot;
    }

}
