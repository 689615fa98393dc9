/*
 * Serializable model of a lesson's knowledge summary: an overall collect status and a list of
 * entries, each with its own collect status, media ids, progress, and exam and play states.
 */
package com.lormevio.math.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class KnowledgeSummary implements Serializable{
    /**
     * These are not final, so they are not compile-time constants and cannot serve as switch case
     * labels.
     */
    public static int SUCCESS = 1;
    public static int NO_COLLECT_SUCCESS = 0;

    public int allCollectStatus;
    public ArrayList<KnowledgeEntry> knowledgeList;

    public static class KnowledgeEntry implements Serializable{
        /**
         * examStatus: 0 = 未考试 、 1 = 考试中 、 2 = 考试结束
         * playStatus: 是否播放过视频，0 = 未播放，1 = 播放中，2 = 播放完成
         */

        public int collectStatus;
        public String imageUrl;
        public String knowedgeName;
        public String knowledgeId;
        public String vedioId;
        public int playTime;
        public int subjectNum;
        public int progress;
        public int makeSubjectStatus;
        public int examStatus;
        public int playStatus;
        public String picPrefix;

    }
}
