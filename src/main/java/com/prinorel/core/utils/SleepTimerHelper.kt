/*
 * Runs a main-thread countdown to the absolute time in sleepTimeoutMillis. Each tick reports the
 * remaining milliseconds to callback; once the time passes, it stops playback and notifies the
 * callback. Set sleepTimeoutMillis before calling initSleepTimerRunnable; cancel removes pending
 * ticks and zeroes the timeout.
 */
package com.prinorel.core.utils

import android.os.Handler
import android.os.Looper

object SleepTimerHelper {
    
    private val handler = Handler(Looper.getMainLooper())
    private var sleepTimerRunnable: Runnable? = null
    var sleepTimeoutMillis: Long = 0
    var callback: Callback? = null

    fun initSleepTimerRunnable() {
        // Ticks once a second until the timeout is reached
        sleepTimerRunnable = object: Runnable {
            override fun run() {
                // sleepTimeoutMillis is a wall-clock epoch time, so a zero or past value times out
                // on the first tick.
                val remaining = sleepTimeoutMillis.minus(System.currentTimeMillis())
                if (remaining <= 0) timedOut()
                else {
                    callback?.update(remaining)
                    handler.postDelayed(sleepTimerRunnable!!, 1000)
                }
            }
        }
        
        handler.post(sleepTimerRunnable!!)
    }
    
    fun cancel() {
        sleepTimerRunnable?.let {
            handler.removeCallbacks(it)
        }
        sleepTimerRunnable = null
        sleepTimeoutMillis = 0
    }
    
    private fun timedOut() {
        PlayerAction.Stop.tag = "SleepTimerHelper"
        fireContentAgnosticAction(PlayerAction.Stop)
        callback?.sleepTimerTimedOut()
    }
    
    interface Callback {
        fun update(timeRemaining: Long)
        fun sleepTimerTimedOut()
    }
    
    
}
