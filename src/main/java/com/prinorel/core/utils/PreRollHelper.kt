/*
 * Decides whether the preroll from FeedManager.appModel should play at a trigger point, and
 * remembers finished sources in a set that lasts as long as the process. A launch needs at least
 * one non-empty audio or video source, and the present sources must not all be recorded as played.
 * preRollComplete records them, so it must be called after playback.
 */
package com.prinorel.core.utils

import android.text.TextUtils
import com.norlazo.FeedManager
import com.prinorel.core.R
import com.prinorel.core.SyteTorSkinsApp

object PreRollHelper {
    
    enum class PreRollTrigger {
        Splash,
        Main,
        PlayBtn
    }
    
    private val playedPreRoll = mutableSetOf<String>()
    private var trigger: PreRollTrigger? = null
    
    fun shouldLaunchPreRoll(trigger: PreRollTrigger): Boolean {
        if(!hasPreRollContent() || hasPreRollExecuted()) {
            return false
        }
        this.trigger = trigger
        // Compares enum names, so the resource must read exactly Splash, Main or PlayBtn, with
        // matching case.
        return trigger.toString() == SyteTorSkinsApp.applicationContext().getString(R.string.preroll_trigger)
    }
    
    // Missing audio or video counts as already played
    private fun hasPreRollExecuted(): Boolean {
        var executed = true
        FeedManager.appModel?.preroll?.audio?.let {
            executed = playedPreRoll.contains(it)
        }
        FeedManager.appModel?.preroll?.video?.let {
            executed = executed && playedPreRoll.contains(it)
        }
        return executed
    }
    
    fun preRollComplete() {
        FeedManager.appModel?.preroll?.audio?.let {
            playedPreRoll.add(it)
        }
        FeedManager.appModel?.preroll?.video?.let {
            playedPreRoll.add(it)
        }
    }
    
    private fun hasPreRollContent(): Boolean {
        return !TextUtils.isEmpty(FeedManager.appModel?.preroll?.audio) ||
                !TextUtils.isEmpty(FeedManager.appModel?.preroll?.video)
    }
}
