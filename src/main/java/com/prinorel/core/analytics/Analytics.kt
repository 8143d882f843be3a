/*
 * Declares a SPLASH category string that only this file can see.
 */
package com.prinorel.core.analytics

private const val SPLASH = "SPLASH"
