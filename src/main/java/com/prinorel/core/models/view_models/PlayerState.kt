/*
 * Mutable snapshot of playback: content type, playback state, whether it goes through Chromecast,
 * and an optional podcast URI.
 */
package com.prinorel.core.models.view_models

import android.net.Uri

import com.prinorel.core.utils.ContentType

class PlayerState (
    var contentType: ContentType? = ContentType.Null,
    var state: State = State.Idle,
    var viaChromeCast: Boolean = false,
    var podCastUri: Uri? = null,
  ) {

    enum class State {
        Idle, Playing, Loading, Stopped, Paused
    }

    /**
     * The podcast URI is left out of this text.
     */
    override fun toString(): String {
        return "contentType: $contentType, state: $state, viaChromeCast: $viaChromeCast"
    }
}
