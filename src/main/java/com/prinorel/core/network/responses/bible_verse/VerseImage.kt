/*
 * Image attached to a Verse, given as a source string and a type.
 */
package com.prinorel.core.network.responses.bible_verse

data class VerseImage(
    val src: String,
    val type: String
)
