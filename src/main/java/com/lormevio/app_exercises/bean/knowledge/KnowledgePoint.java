/*
 * Models a single knowledge point and turns it into a node holding a PointData payload, plus one
 * child node carrying a KnowledgeVideoProgress for the same ids. This pair ends each branch that a
 * section builds.
 */
package com.lormevio.app_exercises.bean.knowledge;

import com.lormevio.app_exercises.tree.KnowledgeVideoProgress;
import com.lormevio.app_exercises.tree.PointData;
import com.ui.tree.TreeNode;

import java.io.Serializable;

public class KnowledgePoint implements Serializable {
    private int id;
    private int knowledgeId;
    private String title;
    private String prefixTitle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(int knowledgeId) {
        this.knowledgeId = knowledgeId;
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

    public TreeNode<PointData> parse2TreeNode() {
        PointData pointData = new PointData();
        pointData.setId(id);
        // knowledgeId goes into the payload's collect id while id stays the point id. The progress
        // child below receives both values as well.
        pointData.setCollectId(knowledgeId);
        // The title is joined with one space, so "3.1" and "Area" give "3.1 Area". No count is
        // shown for points, and a null part becomes "null".
        pointData.setTitle(prefixTitle + " " + title);
        TreeNode pointRoot = new TreeNode<>(pointData);
        pointRoot.setLevel(pointData.getLevel());

        KnowledgeVideoProgress progress = new KnowledgeVideoProgress();
        progress.setId(id);
        progress.setKnowledgeId(knowledgeId);

        // single leaf below the point, always on level 4
        TreeNode<KnowledgeVideoProgress> progressBean = new TreeNode<>(progress);
        progressBean.setLevel(4);
        pointRoot.addChild(progressBean);
        return pointRoot;
    }

}
