/*
 * Gson-mapped verse list response: the JSON "item" array fills verses, which stays null when the
 * key is missing.
 */
package com.prinorel.core.network.responses.bible_verse

import com.google.gson.annotations.SerializedName

data class BibleVerseListContent(
    val title: String,
    val self: String,
    val link: String,
    val description: String,
    val lastbuilddate: String,
    @SerializedName("item") val verses: List<Verse>?
)
