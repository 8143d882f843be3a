/*
 * Turns two views together in fixed steps while enabled. A daemon Timer fires every 75 ms and
 * posts to a main-looper Handler, so view rotation changes happen on the UI thread. Each tick
 * moves both views 18 degrees lower.
 */
package com.prinorel.core.ui.fragments

import android.os.Handler
import android.os.Looper
import android.view.View
import java.util.Timer
import java.util.TimerTask

class RotationAnimation(private val bigCassetteView: View, private val smallCassetteView: View) {

    private var enabled = false
    private var timer: Timer? = null
    internal var degrees = 0
    internal val handler = Handler(Looper.getMainLooper())
    private fun timerTask() = object : TimerTask() {
        override fun run() {
            handler.post {
                // Example: from 0 the first tick gives -18; the next tick sees a negative value,
                // resets it to 360 and shows 342, so the cycle runs from 342 down to 0 and then
                // -18.
                if (degrees < 0) {
                    degrees = 360
                }
                degrees -= 18
                smallCassetteView.rotation = degrees.toFloat()
                bigCassetteView.rotation = degrees.toFloat()
            }
        }
    }

    fun setAnimationEnabled(enabled: Boolean) {
        if (this.enabled == enabled) {
            return
        }

        if (enabled)
            // A cancelled Timer cannot schedule again, so each enable starts a new timer with a
            // new task.
            timer = Timer(true).apply { scheduleAtFixedRate(timerTask(), 0, 75) }
        else
            timer?.cancel()
        // Stored after the timer is changed, so a repeated call with the same value returns early
        // and never starts a second timer.
        this.enabled = enabled
    }
}
