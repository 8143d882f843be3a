/*
 * Declares the Room database with the single Notice table at schema version 1 and gives access to
 * its DAO.
 */
package com.prinorel.core.room

import androidx.room.Database
import androidx.room.RoomDatabase

import com.prinorel.core.room.doas.NoticeDao
import com.prinorel.core.room.entities.Notice

@Database(
    entities = [Notice::class],
    version = 1
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun noticesDao(): NoticeDao

    companion object {
        val DB_NAME = "solutionfm_db"
    }
}
