/*
 * SPLASH-category event for a forced update, labelled with the version string.
 */
package com.prinorel.core.analytics

class AppForcedUpdate(version: String) : AnalyticsEvent("SPLASH", "Forced Update", version)
