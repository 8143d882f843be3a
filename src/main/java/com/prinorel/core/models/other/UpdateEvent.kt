package com.prinorel.core.models.other

/**
 * Podcast progress that PlayerService posts on the EventBus once a second; both times are in
 * milliseconds.
 */
class UpdateEvent(val currentPos: Long, val totalDuration: Long) {
    /**
     * Position and length as minutes and seconds, for example "1:05 / 3:20"; an unknown length
     * (negative) shows as "0:00".
     */
    val timeDisplay: String
        get() = "${minutesAndSeconds(currentPos)} / ${minutesAndSeconds(totalDuration)}"

    private fun minutesAndSeconds(millis: Long): String {
        val seconds = millis.coerceAtLeast(0) / 1000
        return String.format("%d:%02d", seconds / 60, seconds % 60)
    }
}
