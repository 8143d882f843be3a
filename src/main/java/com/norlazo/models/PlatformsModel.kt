/*
 * Pairs optional per-platform settings for Android and iOS; either may be null.
 */
package com.norlazo.models

data class PlatformsModel(val android: PlatformModel?,
                          val iOS: PlatformModel?)
