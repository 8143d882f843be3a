package com.prinorel.core

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Robolectric keeps the main looper paused: run it in small steps while the app's worker threads
 * (OkHttp, RxJava io, ExoPlayer) do their work, until the condition holds or the time is up.
 */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
    // The timeout is wall-clock time. Each pass moves the looper clock 50 ms and sleeps 20 ms, so
    // the two clocks drift apart.
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Checked only after a looper step, so a condition already true still costs one 50 ms
        // step.
        if (condition()) return true
        // Real sleep, so worker threads make progress between steps.
        Thread.sleep(20)
    }
    return false
}
