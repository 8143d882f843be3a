/*
 * Base type for analytics events, each carrying category, action and label strings that
 * AnalyticsHelper sends.
 */
package com.prinorel.core.analytics

sealed class AnalyticsEvent(
    val category: String,
    val action: String,
    val label: String
)
