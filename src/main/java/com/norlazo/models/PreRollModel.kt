/*
 * Pairs an audio string with a video string in an immutable value holder.
 */
package com.norlazo.models

data class PreRollModel(
    val audio: String,
    val video: String
)
