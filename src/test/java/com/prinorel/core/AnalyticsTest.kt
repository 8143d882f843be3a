package com.prinorel.core

import android.Manifest
import android.database.sqlite.SQLiteDatabase
import androidx.test.platform.app.InstrumentationRegistry
import com.prinorel.core.analytics.AnalyticsHelper
import com.prinorel.core.analytics.AppForcedUpdate
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Firebase's measurement starts once per process, with the first app object, and stays off when
 * that app lacks its install-time permissions, which a device grants but Robolectric does not. So
 * this test runs in a sandbox of its own (the graphics mode gives it one: a fresh process) and
 * grants them before the app object is created (lazily, on first use).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AnalyticsTest {
    @Test
    fun anEventReachesFirebaseAnalyticsWithItsCategoryActionAndLabel() {
        val instrumentation = shadowOf(InstrumentationRegistry.getInstrumentation())
        // grantPermissions is not public on the shadow, so it is called by reflection.
        instrumentation.javaClass.getDeclaredMethod("grantPermissions", Array<String>::class.java)
            .apply { isAccessible = true }
            .invoke(instrumentation, arrayOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK))
        // This first call creates the application, after the grants above, so measurement starts
        // with them.
        val app = RuntimeEnvironment.getApplication()

        AnalyticsHelper.fireEvent(AppForcedUpdate("1.2"))

        // With no measurement service bound here, the SDK queues what it is given in its local store.
        val queued = { text: String ->
            SQLiteDatabase.openDatabase(app.getDatabasePath("google_app_measurement_local.db").path, null, 0).use { db ->
                db.rawQuery("SELECT entry FROM messages", null).use { c ->
                    generateSequence { if (c.moveToNext()) String(c.getBlob(0), Charsets.ISO_8859_1) else null }
                        .any { it.contains(text) }
                }
            }
        }
        // Entries are binary. ISO_8859_1 maps every byte to one char, so plain text inside them
        // can still be found.
        assertTrue(idleUntil(10_000) { app.getDatabasePath("google_app_measurement_local.db").exists() && queued("app_event") })
        // Keys and values are searched one by one because the blob does not store them as readable
        // key=value text.
        for (field in listOf("event_category", "SPLASH", "event_action", "Forced Update", "event_label", "1.2")) {
            assertTrue(field, queued(field))
        }
    }
}
