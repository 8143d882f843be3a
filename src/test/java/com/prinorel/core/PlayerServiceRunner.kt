package com.prinorel.core

import com.prinorel.core.services.PlayerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Runs PlayerService the way the host does: Robolectric only records the app's
 * startForegroundService intents, so each recorded intent is handed to one ServiceController
 * (created on the first), and a service that stopped itself is destroyed. The host's audio output
 * plays in real time while this runs (see RealTimeAudioOutput). Call close() when done.
 */
class PlayerServiceRunner {
    private var controller: ServiceController<PlayerService>? = null
    private var startId = 0
    /**
     * Starts at construction; close() stops it.
     */
    private val audio = RealTimeAudioOutput().apply { start() }

    val service: PlayerService? get() = controller?.get()

    /** Delivers every PlayerService start the app has recorded so far. */
    fun deliver() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            // Starts of other services are consumed and dropped.
            if (intent.component?.className != PlayerService::class.java.name) continue
            // One controller serves the service's whole life, so later intents reach the running
            // instance.
            val c = controller ?: Robolectric.buildService(PlayerService::class.java, intent).create()
            controller = c
            // Start ids rise with each start, as the system assigns them.
            c.withIntent(intent).startCommand(0, ++startId)
            // A self-stopped service is destroyed so the next start creates a new one.
            if (shadowOf(c.get()).isStoppedBySelf) destroyService()
        }
    }

    /** Idles the main looper while the player's threads run, delivering service starts, until the condition holds. */
    fun runUntil(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean =
        idleUntil(timeoutMs) { deliver(); condition() }

    private fun destroyService() {
        controller?.destroy()
        controller = null
    }

    fun close() {
        destroyService()
        audio.stop()
    }
}
