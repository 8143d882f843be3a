package com.prinorel.core.utils

import android.content.Intent
import android.os.Build
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.SyteTorSkinsApp
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.Podcast
import com.prinorel.core.services.ChromeCastPlayerService
import com.prinorel.core.services.PlayerService
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.StationManager
import timber.log.Timber

/**
 * Returns true if Radio is actively playing. When is in pause state, this will return false
 */
fun isRadioPlaying(currentState: PlayerState?): Boolean {
    return currentState != null && currentState.contentType == ContentType.Radio && currentState.state == PlayerState.State.Playing
}

/**
 * Returns true if Podcast is actively playing. When is in pause state, this will return false
 */
fun isPodCastPlaying(currentState: PlayerState?): Boolean {
    return currentState != null && currentState.contentType == ContentType.PodCast && currentState.state == PlayerState.State.Playing
}

/**
 * A missing state counts as not casting.
 */
fun isChromeCastActive(): Boolean {
    val currentState = PlayerStateService.getValue()
    return currentState?.viaChromeCast ?: false
}

/** Returns true if either Radio or PodCast content is playing */
fun isAnythingPlaying(): Boolean {
    val currentState = PlayerStateService.getValue()
    return currentState != null && (isRadioPlaying(currentState) || isPodCastPlaying(currentState))
}

/** Returns true if the service is still just IDLING - no media has been queued to play yet */
private fun isPlayerIdle(): Boolean {
    val currentState = PlayerStateService.getValue()
    // A missing state counts as idle.
    return currentState == null || currentState.state == PlayerState.State.Idle
}

/** Always reports a match, whatever the current state is. */
private fun actionMatchesCurrentState(action: PlayerAction): Boolean {
    val currentState = PlayerStateService.getValue()
    if (currentState != null && currentState.state == PlayerState.State.Playing && action == PlayerAction.Play) {
    }
    return true
}

/**
 * Handy central place to fire all actions to control playback of radio from any where in our app.
 * If Chrome Cast is active the action is handled there, otherwise it is sent to PlayerService.
 */
fun fireRadioAction(action: PlayerAction, forceIfStationNotSelected: Boolean = false) {
    // Any podcast queued for casting is cleared before a radio action, even when the cast path
    // handles it.
    ChromeCastPlayerService.setPodCastToCast(null)

    if (isChromeCastActive()) {
        Timber.d("fireRadioAction, isChromeCastActive()")
        ChromeCastPlayerService.handleLocalAction(action)
        return
    }

    if (StationManager.stationNotChosen) {
        Timber.d("fireRadioAction, StationManager.stationNotChosen == true")
        // With force set, station 0 is selected first so the stream URL lookup below has a station
        // to use.
        if (forceIfStationNotSelected) //option to force-up first station in list if not set yet
            StationManager.changeStation(0)
        else return
    }

    val intent = Intent(SyteTorSkinsApp.applicationContext(), PlayerService::class.java)
    intent.putExtra(PlayerService.EXTRA_CONTENT_TYPE, ContentType.Radio)
    intent.putExtra(PlayerService.EXTRA_ACTION, action)
    // The stream URL is looked up from the current station index after any forced change above.
    intent.putExtra(PlayerService.EXTRA_SOURCE_URL, AppModelHelper.getRadioStreamUrl(StationManager.currentStation.stationInd))

    fireAction(intent)
}

/**
 * @see fireRadioAction
 */
fun firePodCastAction(action: PlayerAction, podCast: Podcast) {
    // While casting, the podcast argument is ignored and only the action reaches the cast service.
    if (isChromeCastActive()) {
        Timber.d("fireRadioAction, isChromeCastActive()")
        ChromeCastPlayerService.handleLocalAction(action)
        return
    }

    val intent = Intent(SyteTorSkinsApp.applicationContext(), PlayerService::class.java)
    intent.putExtra(PlayerService.EXTRA_CONTENT_TYPE, ContentType.PodCast)
    intent.putExtra(PlayerService.EXTRA_ACTION, action)
    intent.putExtra(PlayerService.EXTRA_SOURCE_URL, podCast.streamUrl)
    intent.putExtra(PlayerService.EXTRA_PODCAST_TITLE, podCast.title)
    intent.putExtra(PlayerService.EXTRA_PODCAST_DESC, podCast.desc)
    intent.putExtra(PlayerService.EXTRA_PODCAST_THUMB_URL, podCast.thumbnailUrl)

    fireAction(intent)
}

/** Blast the specified PlayerAction to Exo player service if in a playing state via different UI entry points */
fun fireContentAgnosticAction(action: PlayerAction) {
    // Before anything has been queued, there is nothing for a pause, resume or stop to act on.
    if (isPlayerIdle()) {
        Timber.d("fireContentAgnosticAction, isPlayerIdle()")
        return
    }

    Timber.d("fireContentAgnosticAction(source:%s), current PlayerState is: %s", action.toString(), PlayerStateService.getValue()?.toString())

    if (isChromeCastActive()) {
        Timber.d("fireContentAgnosticAction, isChromeCastActive()")
        ChromeCastPlayerService.handleLocalAction(action)
        return
    }

    val intent = Intent(SyteTorSkinsApp.applicationContext(), PlayerService::class.java)
    // No content type or URL is sent. PlayerService has to apply the action to whatever it already
    // has loaded.
    intent.putExtra(PlayerService.EXTRA_ACTION, action)
    fireAction(intent)
}

/** Update PlayerService with the current state of the podcast progress toggle */
fun firePodProgressToggleAction(progressUpdatesOn: Boolean) {
    // Progress updates only matter for local playback that has started.
    if (isPlayerIdle() || isChromeCastActive()) return

    val intent = Intent(SyteTorSkinsApp.applicationContext(), PlayerService::class.java)
    intent.putExtra(PlayerService.EXTRA_TOGGLE_PODCAST_PROGRESS_UPDATES, progressUpdatesOn)
    fireAction(intent)
}

fun fireSeekToAction(seekToPos: Long) {
    if (isPlayerIdle()) return
    // Seeks are dropped while casting rather than forwarded to the cast service.
    if (isChromeCastActive()) return

    val intent = Intent(SyteTorSkinsApp.applicationContext(), PlayerService::class.java)
    intent.putExtra(PlayerService.EXTRA_ACTION, PlayerAction.SeekTo)
    intent.putExtra(PlayerService.EXTRA_SEEK_TO_POSITION, seekToPos)
    fireAction(intent)
}

private fun fireAction(intent: Intent) {
    val context = SyteTorSkinsApp.applicationContext()

    // From API 26 (O) on, a service started from the background must use startForegroundService.
    // The service then has to call startForeground soon after, or the system stops the app.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
    } else {
        context.startService(intent)
    }
}
