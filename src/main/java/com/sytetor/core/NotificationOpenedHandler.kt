package com.sytetor.core

import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import com.prinorel.core.SyteTorSkinsApp

/**
 * Only sets a flag; SyteTorSkinsApp.wasLaunchedFromNotification is never reset here.
 */
class NotificationOpenedHandler : OneSignal.NotificationOpenedHandler {
    override fun notificationOpened(result: OSNotificationOpenResult?) {
        SyteTorSkinsApp.wasLaunchedFromNotification = true
    }
}
