/*
 * Serializable three-level tree of versions, grades and chapters, each node carrying its own
 * isSelected flag.
 */
package com.lormevio.lib_core.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserGuideTree implements Serializable {
    public ArrayList<GuideVersion> userGuideDataTree;

    public static class GuideChapter implements Serializable {
        public int chapterId;
        public String chapterName;
        public boolean isSelected;
    }

    public static class GuideGrade implements Serializable {
        public ArrayList<GuideChapter> chapterList;
        public int gradeId;
        public String gradeName;
        public boolean isSelected;
    }

    /**
     * Unlike the other two nested classes this one is not static, so each instance holds a hidden
     * reference to an enclosing UserGuideTree.
     */
    public class GuideVersion implements Serializable {
        public ArrayList<GuideGrade> gradeList;
        public boolean isSelected;
        public int versionId;
        public String versionName;
    }
}
