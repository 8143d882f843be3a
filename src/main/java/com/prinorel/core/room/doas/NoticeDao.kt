/*
 * Room queries for the notice table: reads come as RxJava streams, newest first for all notices
 * and oldest first for unseen ones, plus insert, update and age-based deletion.
 */
package com.prinorel.core.room.doas

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.prinorel.core.room.entities.Notice

import io.reactivex.Flowable
import io.reactivex.Observable

@Dao
interface NoticeDao {
    @Query("SELECT * from notice ORDER BY dateStamp DESC")
    fun getAll(): Observable<List<Notice>>

    @Query("SELECT * from notice WHERE hasUserSeen == 0 ORDER BY dateStamp ASC")
    fun getUnseen(): Flowable<List<Notice>>

    /**
     * IGNORE keeps an existing row with the same id; that notice's slot in the returned array is
     * -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(vararg notices: Notice): LongArray

    @Update
    fun update(notice: Notice)

    /**
     * Removes rows strictly older than the threshold, in epoch milliseconds as Notice stores
     * dateStamp.
     */
    @Query("DELETE FROM notice WHERE dateStamp < :timestampThreshold")
    fun deleteOldNotices(timestampThreshold: Long)
}
