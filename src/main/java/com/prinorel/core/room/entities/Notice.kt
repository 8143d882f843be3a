/*
 * Defines the Room row for one notice, stamped with its creation time and a seen flag stored as an
 * integer. Marking a notice seen changes it in memory at once and writes the update on a
 * background AsyncTask through the app database.
 */
package com.prinorel.core.room.entities

import android.os.AsyncTask
import android.text.TextUtils
import android.text.format.DateFormat

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.prinorel.core.SyteTorSkinsApp

@Entity
class Notice(
    @PrimaryKey val id: String,
    val title: String,
    val body: String,
    val extraMsg: String,
    val extraActionable: String
) {
    val formattedDateStamp: String
        get() = DateFormat.format(TIME_DATE_FORMAT, dateStamp).toString()
    var dateStamp: Long = System.currentTimeMillis()
    /**
     * Notices without an extra message start as seen (1), which keeps them out of getUnseen.
     */
    var hasUserSeen = if (TextUtils.isEmpty(extraMsg)) 1 else 0

    fun setSeen() {
        hasUserSeen = 1
    }

    companion object {
        val TIME_DATE_FORMAT = "HH:mm - MM.dd.yyyy"
        val KEY_EXTRA_MSG = "extra_msg"
        val KEY_EXTRA_URL = "extra_url"

        fun setAsSeen(notice: Notice) {
            // An already seen notice returns early, skipping the database write.
            if (notice.hasUserSeen == 1) return
            notice.setSeen()
            object : AsyncTask<Notice, Void?, Void?>() {
                override fun doInBackground(vararg notices: Notice): Void? {
                    SyteTorSkinsApp.appDatabase!!.noticesDao().update(notices[0])
                    return null
                }
            }.execute(notice)
        }
    }
}
