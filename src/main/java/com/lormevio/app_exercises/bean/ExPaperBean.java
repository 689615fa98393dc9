/*
 * Models one exercise paper: paper-level data (knowledge id, session token, question count,
 * status, elapsed time) plus a list of nested TitleBean questions. Each TitleBean carries its
 * answer key, options and the user's answers, and may hold its own list of child TitleBeans. So a
 * paper can be a tree of questions, with parentDes and parentTypeCodeName repeating the parent's
 * text on a child. Besides the fields that are loaded, each question keeps state used while
 * answering: the practiceSelected set, the analysis-area state, the committed answer and whether
 * the analysis panel is open. All nested types implement Serializable, so the whole tree can be
 * serialized with the paper as long as the List implementations placed in it are serializable too.
 */
package com.lormevio.app_exercises.bean;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

/**
 * 试卷：题目列表
 */
public class ExPaperBean implements Serializable {
    private long knowledgeId;
    /**
     * Token that identifies this attempt at the paper; ExSubmitTitlesBean carries a field of the
     * same name back with the answers.
     */
    private String userDoToken;
    private int titleCount;
    private int doStatus;
    private long useTime;// 已用时间
    /**
     * Top-level questions of the paper; stays null until setTitles is called.
     */
    private List<TitleBean> titles;

    public long getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(long knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getUserDoToken() {
        return userDoToken;
    }

    public void setUserDoToken(String userDoToken) {
        this.userDoToken = userDoToken;
    }

    public int getTitleCount() {
        return titleCount;
    }

    public void setTitleCount(int titleCount) {
        this.titleCount = titleCount;
    }

    public int getDoStatus() {
        return doStatus;
    }

    public void setDoStatus(int doStatus) {
        this.doStatus = doStatus;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public List<TitleBean> getTitles() {
        return titles;
    }

    public void setTitles(List<TitleBean> titles) {
        this.titles = titles;
    }

    @Override
    public String toString() {
        return "ExTitlesBean{" +
                "knowledgeId=" + knowledgeId +
                ", userDoToken='" + userDoToken + '\'' +
                ", titleCount=" + titleCount +
                ", titles=" + titles +
                '}';
    }

    /**
     * One question. It is also the type of its own children in titles, so a group question and its
     * sub-questions share this class.
     */
    public static class TitleBean implements Serializable {
        private long id;
        private long typeCode;
        private String typeCodeName;
        private int typeModel;
        private String des;
        private String desAudio;
        private String analyzeText;
        private String analyzeVoiceUrl;
        private String letvVideoId;
        private int doStatus;   // 做题状态
        private int isCollect;  // 是否收藏
        private long operateTime;  // 操作时间
        private String operateTimeStr;  // 操作时间描述
        /**
         * Reference answers; compared with userAnswers, a null list and an empty list are
         * different cases for callers.
         */
        private List<String> answers;
        private List<OptionBean> options;
        private List<String> userAnswers; // 用户选择答案
        private long primaryId;
        /**
         * Child questions of a group question; null for an ordinary question unless set.
         */
        private List<TitleBean> titles;
        private String parentDes;
        private String parentTypeCodeName;
        /**
         * Created empty so getPracticeSelected never returns null; the getter returns this same
         * set, so callers that change it change the bean.
         */
        private HashSet<String> practiceSelected = new HashSet<>();

        // 分析区域状态描述
        private int analyzeState;
        // 提交的答案
        private String commitAnswer;
        /**
         * Starts false, so a new question shows its analysis panel closed until
         * setAnalyzeOpen(true).
         */
        private boolean isAnalyzeOpen = false;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(long typeCode) {
            this.typeCode = typeCode;
        }

        public String getTypeCodeName() {
            return typeCodeName;
        }

        public void setTypeCodeName(String typeCodeName) {
            this.typeCodeName = typeCodeName;
        }

        public int getTypeModel() {
            return typeModel;
        }

        public void setTypeModel(int typeModel) {
            this.typeModel = typeModel;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public String getDesAudio() {
            return desAudio;
        }

        public void setDesAudio(String desAudio) {
            this.desAudio = desAudio;
        }

        public String getAnalyzeText() {
            return analyzeText;
        }

        public void setAnalyzeText(String analyzeText) {
            this.analyzeText = analyzeText;
        }

        public String getAnalyzeVoiceUrl() {
            return analyzeVoiceUrl;
        }

        public void setAnalyzeVoiceUrl(String analyzeVoiceUrl) {
            this.analyzeVoiceUrl = analyzeVoiceUrl;
        }

        public String getLetvVideoId() {
            return letvVideoId;
        }

        public void setLetvVideoId(String letvVideoId) {
            this.letvVideoId = letvVideoId;
        }

        public int getDoStatus() {
            return doStatus;
        }

        public void setDoStatus(int doStatus) {
            this.doStatus = doStatus;
        }

        public int getIsCollect() {
            return isCollect;
        }

        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        public long getOperateTime() {
            return operateTime;
        }

        public void setOperateTime(long operateTime) {
            this.operateTime = operateTime;
        }

        public String getOperateTimeStr() {
            return operateTimeStr;
        }

        public void setOperateTimeStr(String operateTimeStr) {
            this.operateTimeStr = operateTimeStr;
        }

        public String getParentDes() {
            return parentDes;
        }

        public void setParentDes(String parentDes) {
            this.parentDes = parentDes;
        }

        public String getParentTypeCodeName() {
            return parentTypeCodeName;
        }

        public void setParentTypeCodeName(String parentTypeCodeName) {
            this.parentTypeCodeName = parentTypeCodeName;
        }

        public List<String> getAnswers() {
            return answers;
        }

        public void setAnswers(List<String> answers) {
            this.answers = answers;
        }

        public List<OptionBean> getOptions() {
            return options;
        }

        public void setOptions(List<OptionBean> options) {
            this.options = options;
        }

        public List<String> getUserAnswers() {
            return userAnswers;
        }

        public void setUserAnswers(List<String> userAnswers) {
            this.userAnswers = userAnswers;
        }

        /**
         * Clears the stored list in place instead of replacing it, so anyone else holding the list
         * from getUserAnswers sees it emptied. setUserAnswers must have been given a non-null,
         * modifiable list first, or this call throws.
         */
        public void resetUserAnswers() {
            this.userAnswers.clear();
        }

        public List<TitleBean> getTitles() {
            return titles;
        }

        public void setTitles(List<TitleBean> titles) {
            this.titles = titles;
        }

        public HashSet<String> getPracticeSelected() {
            return practiceSelected;
        }

        /**
         * Merges into the existing set instead of replacing it: with {"A"} stored, passing
         * {"B","C"} leaves {"A","B","C"}. To replace, call resetPracticeSelected first. A null
         * argument throws NullPointerException from HashSet.addAll.
         */
        public void setPracticeSelected(HashSet<String> set) {
            practiceSelected.addAll(set);
        }

        /**
         * Empties the same set object that getPracticeSelected returned earlier, so those
         * references become empty too.
         */
        public void resetPracticeSelected() {
            this.practiceSelected.clear();
        }

        public int getAnalyzeState() {
            return analyzeState;
        }

        public void setAnalyzeState(int analyzeState) {
            this.analyzeState = analyzeState;
        }

        public String getCommitAnswer() {
            return commitAnswer;
        }

        public void setCommitAnswer(String commitAnswer) {
            this.commitAnswer = commitAnswer;
        }

        public boolean isAnalyzeOpen() {
            return isAnalyzeOpen;
        }

        public void setAnalyzeOpen(boolean analyzeOpen) {
            isAnalyzeOpen = analyzeOpen;
        }

        public long getPrimaryId() {
            return primaryId;
        }

        public void setPrimaryId(long primaryId) {
            this.primaryId = primaryId;
        }

        @Override
        public String toString() {
            return "TitleBean{" +
                    "id=" + id +
                    ", typeCode=" + typeCode +
                    ", typeCodeName='" + typeCodeName + '\'' +
                    ", typeModel=" + typeModel +
                    ", des='" + des + '\'' +
                    ", desAudio='" + desAudio + '\'' +
                    ", analyzeText='" + analyzeText + '\'' +
                    ", analyzeVoiceUrl='" + analyzeVoiceUrl + '\'' +
                    ", letvVideoId='" + letvVideoId + '\'' +
                    ", doStatus=" + doStatus +
                    ", isCollect=" + isCollect +
                    ", operateTime=" + operateTime +
                    ", operateTimeStr='" + operateTimeStr + '\'' +
                    ", answers=" + answers +
                    ", options=" + options +
                    ", userAnswers=" + userAnswers +
                    ", primaryId=" + primaryId +
                    ", titles=" + titles +
                    ", parentDes='" + parentDes + '\'' +
                    ", parentTypeCodeName='" + parentTypeCodeName + '\'' +
                    ", practiceSelected=" + practiceSelected +
                    ", analyzeState=" + analyzeState +
                    ", commitAnswer='" + commitAnswer + '\'' +
                    ", isAnalyzeOpen=" + isAnalyzeOpen +
                    '}';
        }

        /**
         * One selectable option of a question. sortNum is a String label rather than a number, so
         * options are matched by text.
         */
        public static class OptionBean implements Serializable {
            private String sortNum;
            private String optionContent;

            public String getSortNum() {
                return sortNum;
            }

            public void setSortNum(String sortNum) {
                this.sortNum = sortNum;
            }

            public String getOptionContent() {
                return optionContent;
            }

            public void setOptionContent(String optionContent) {
                this.optionContent = optionContent;
            }

            @Override
            public String toString() {
                return "OptionBean{" +
                        "sortNum='" + sortNum + '\'' +
                        ", optionContent='" + optionContent + '\'' +
                        '}';
            }
        }
    }
}
