/*
 * Declares the Room operations on the download-record table: single or batch insert, and lookup of
 * one row by video id or by knowledge id.
 */
package com.lormevio.lib_core.video.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * 视频下载记录dao
 */
@Dao
public interface VideoDao {

    @Insert
    Long insert(VideoDownBean videoDownBean);

    @Insert
    List<Long> insertAll(VideoDownBean... users);

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM tb_video_down_bean WHERE videoId = :videoId")
    VideoDownBean findByVideoId(String videoId);

    @Query("SELECT * FROM tb_video_down_bean WHERE knowledgeId = :knowledgeId")
    VideoDownBean findByKnowledgeId(String knowledgeId);
}
