/*
 * Stores each received OneSignal push as a Notice row in the Room database. Extra message and URL
 * strings are read from the additional data, and the insert runs on a background coroutine.
 */
package com.prinorel.core

import com.onesignal.OSNotification
import com.onesignal.OneSignal
import com.prinorel.core.room.entities.Notice
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class NotificationReceivedHandler : OneSignal.NotificationReceivedHandler {
    override fun notificationReceived(notification: OSNotification) {
        Timber.v("notificationReceived: ${notification.toJSONObject()}")

        var extraMsg = ""
        var extraActionable = ""

        // Both extras stay empty when the payload or its additional data is null, or when a key is
        // absent.
        notification.payload?.additionalData?.let {
            extraMsg = it.optString(Notice.KEY_EXTRA_MSG, "")
            extraActionable = it.optString(Notice.KEY_EXTRA_URL, "")
        }

        GlobalScope.launch {
            // Nothing is stored if the database has not been built yet, since appDatabase is then
            // null.
            SyteTorSkinsApp.appDatabase?.noticesDao()
                ?.insertAll(
                    Notice(
                        notification.payload.notificationID,
                        notification.payload.title,
                        notification.payload.body,
                        extraMsg,
                        extraActionable
                    )
                )
        }
    }

}
