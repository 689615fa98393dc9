package com.evdanix.video.bean;

/**
 * What a user has watched (PlayStateDao).
 */
public class PlayState {

    public static class PlayStateChapterByUser {
        private final int isSeeFinish;

        public PlayStateChapterByUser(int isSeeFinish) {
            this.isSeeFinish = isSeeFinish;
        }

        /** 1 when every lecture of the chapter has been played. */
        public int getIsSeeFinish() {
            return isSeeFinish;
        }
    }
}
