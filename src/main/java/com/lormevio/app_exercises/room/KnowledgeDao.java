/*
 * Declares the insert, delete and lookup operations on stored KnowledgeDbBean rows, with the
 * lookup returned as an RxJava Maybe.
 */
package com.lormevio.app_exercises.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.lormevio.app_exercises.bean.KnowledgeDbBean;

import io.reactivex.Maybe;

@Dao
public interface KnowledgeDao {

    @Insert
    public long[] insert(KnowledgeDbBean... knowledgeDbBean);
    @Delete
    public void delete(KnowledgeDbBean... knowledgeDbBean);

    /**
     * LIKE on userId lets % and _ in the passed value act as wildcards.
     */
    @Query("SELECT * FROM knowledgeDbBean where knowledgeId = :knowledgeId and userId LIKE :userId")
    public Maybe<KnowledgeDbBean>findByKnowledgeIdAndUserId(int knowledgeId, String userId);
}
