/*
 * Sends AnalyticsEvent values to Firebase Analytics as one generic app_event whose parameters hold
 * the event's category, action and label. The Firebase instance is fetched once, on first use of
 * the object, from the application context.
 */
package com.prinorel.core.analytics

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.prinorel.core.SyteTorSkinsApp

object AnalyticsHelper {
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(SyteTorSkinsApp.applicationContext())

    fun fireEvent(event: AnalyticsEvent) {
        val bundle = Bundle()
        bundle.putString("event_category", event.category)
        bundle.putString("event_action", event.action)
        bundle.putString("event_label", event.label)
        // Every event shares this name, so reports tell events apart only by the three parameters.
        firebaseAnalytics.logEvent("app_event", bundle)
    }

    /**
     * The argument is currently discarded.
     */
    fun screenName(name: String) {
        // Screen name reporting is currently a no-op
    }
}
