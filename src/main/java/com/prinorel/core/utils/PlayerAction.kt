/*
 * Player commands; each constant's settable tag follows its name in toString.
 */
package com.prinorel.core.utils

enum class PlayerAction(var tag: String = "") {
    Play, Pause, Stop, Resume, SeekTo;

    override fun toString(): String {
        return "$name $tag"
    }
}
