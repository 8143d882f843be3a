/*
 * Holds an optional nonce string for one platform; null is allowed.
 */
package com.norlazo.models

data class PlatformModel(
    val nonce: String?
)
