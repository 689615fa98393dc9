/*
 * Immutable snapshot of a playback position: the lecture id, its category id, the lsvu and lsuu
 * strings, the video name and the progress, all set once in the constructor.
 */
package com.evdanix.video.bean;

/**
 * Where a user last stopped in a lecture (PlayRecordDao).
 */
public class PlayRecords {
    private int id1;
    private int dicCodeId;
    private String lsvu;
    private String lsuu;
    private String videoName;
    private long play_progress;

    /**
     * No argument is checked, so null strings and negative progress are stored as given.
     */
    public PlayRecords(int id1, int dicCodeId, String lsvu, String lsuu, String videoName, long play_progress) {
        this.id1 = id1;
        this.dicCodeId = dicCodeId;
        this.lsvu = lsvu;
        this.lsuu = lsuu;
        this.videoName = videoName;
        this.play_progress = play_progress;
    }

    /** The lecture id. */
    public int getId1() {
        return id1;
    }

    public int getDicCodeId() {
        return dicCodeId;
    }

    public String getLsvu() {
        return lsvu;
    }

    public String getLsuu() {
        return lsuu;
    }

    public String getVideoName() {
        return videoName;
    }

    /** In milliseconds. */
    public long getPlay_progress() {
        return play_progress;
    }
}
