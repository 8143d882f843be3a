/*
 * Content kinds sent to PlayerService as EXTRA_CONTENT_TYPE and compared in PlayerState checks.
 */
package com.prinorel.core.utils

enum class ContentType {
    Radio, PodCast, Null
}
