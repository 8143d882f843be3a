/*
 * One search hit; artworkUrl100 may be null or empty.
 */
package com.prinorel.core.network.responses.itunes

data class Result(
    val artistName: String,
    val trackName: String,
    val artworkUrl100: String?
)
